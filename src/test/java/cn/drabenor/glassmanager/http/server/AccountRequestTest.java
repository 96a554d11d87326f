/*
 * Runs the account requests against the stub server: the login chain up to the MQTT topics and the
 * glass list, a wrong password, an account whose trial account also has a glass, a password
 * change, no network and a server that cannot be reached. Each request reports through an Answer,
 * and await waits for the named message and gives its value, which the tests compare with the text
 * the screens show.
 */
package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.mqtt.GMMqttHelper;
import cn.drabenor.glassmanager.stubserver.AppServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 2 and 27: the login chain and the answers the login screens switch on. */
public class AccountRequestTest extends HttpTestBase {

	@Test
	public void loginChainGivesTokensTopicsAndGlasses() throws Exception {
		// Alice's email logs in as user 1001.
		GMMember member = login("alice@example.com", "alice123");
		assertEquals("1001", member.getUserId());
		// Only the prefix is fixed: both tokens start from the user id, and the rest of each token
		// is not checked.
		assertTrue(member.getToken().startsWith("tok-1001"));
		assertTrue(member.getAccessToken().startsWith("at-1001"));

		Answer answer = new Answer();
		// Once the subscribe address is in, the MQTT helper holds exactly one topic,
		// glass/user/1001, made from the user id.
		http.getVideoCallRequest().getSubscribeIp(answer);
		answer.await(MSG_GETSUBSCRIBE_SUCCESS);
		assertEquals("[glass/user/1001]", GMMqttHelper.getInstance().getSubScribes().toString());

		answer = new Answer();
		// The device list gives the glasses as the message value and also stores them in
		// GMGlassProvider, as the next two lines show.
		http.getDeviceList(answer, member);
		answer.await(MSG_GET_DEVICELIST_SUCCESS);
		assertEquals("SN0001", ((List<SmartGlass>) answer.value).get(0).getSerialNo());
		assertEquals("C100", GMGlassProvider.getInstance().getDevices(null, null).get(0).getModel());
		// the user's token stays out of the log
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceRequestImpl")) {
			assertFalse(item.msg, item.msg.contains(member.getToken()));
		}
	}

	@Test
	public void wrongPasswordGivesTheServersText() throws Exception {
		// The shared member singleton gets the name and password directly, without the login
		// helper, so the failure message can be awaited.
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("wrong");
		Answer answer = new Answer();
		http.Login(answer, GMMember.getInstance());
		// The failure message carries the server's text unchanged.
		assertEquals("用户名密码不正确", answer.await(MSG_LOGIN_FAILED).value);
	}

	@Test
	public void bothAccountsWithGlassesAnswer201() throws Exception {
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		GMMember.getInstance().setAccountId("9001"); // the trial account, it has a glass too
		Answer answer = new Answer();
		http.Login(answer, GMMember.getInstance());
		// With a glass on both accounts, login ends with MSG_LOGIN_MOREDEVICE and the
		// ERROR_MOREDEVICE text.
		assertEquals(ErrorText.ERROR_MOREDEVICE, answer.await(MSG_LOGIN_MOREDEVICE).value);
	}

	@Test
	public void wrongOldPasswordGivesTheNbdText() throws Exception {
		login("13800000001", "alice123");
		Answer answer = new Answer();
		http.updatePwd(answer, "wrong", "newpass1");
		assertEquals("原密码错误", answer.await(MSG_UPDATEPWD_FAILD).value); // 60002, NBD 1019

		answer = new Answer();
		http.updatePwd(answer, "alice123", "newpass1");
		answer.await(MSG_UPDATEPWD_SUCCESS);
		// Logging in with the new password shows that the change was stored on the server.
		login("13800000001", "newpass1");
	}

	@Test
	public void noNetworkAnswers909() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request answers MSG_NETWORK_DISCONNECTED with the
		// ERROR_CONNECT text.
		shadowOf(cm).setActiveNetworkInfo(null);
		Answer answer = new Answer();
		http.getDeviceList(answer, GMMember.getInstance());
		assertEquals(ErrorText.ERROR_CONNECT, answer.await(MSG_NETWORK_DISCONNECTED).value);
	}

	@Test
	public void serverNotReachedIsNotConnected() throws Exception {
		// The phone still reports a network but the server is down, so this arrives as a login
		// failure with the connect text, not as the no-network message.
		AppServer.stop();
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		Answer answer = new Answer();
		http.Login(answer, GMMember.getInstance());
		assertEquals(ErrorText.ERROR_CONNECT, answer.await(MSG_LOGIN_FAILED).value);
	}
}
