/*
 * Tests the main screen reached through the launcher's silent login: tab switching, the
 * friend-request badge, the double back press, the update prompt and the upload of a locally
 * stored call record. openMain sets main, which the helpers and tests then read. The @After hook
 * clears the newer version so one update test cannot leak into the next.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.VideoCallRecord;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: the main screen after the launcher's silent login of 13800000001 (one friend request waiting). */
public class MainScreenTest extends AppTestBase {
	private MainActivity main;

	private void openMain() throws Exception {
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		main = nextScreen(logo, MainActivity.class);
	}

	/**
	 * setNewerVersion is a static call, so its value outlives the test unless it is reset here.
	 */
	@After
	public void noNewerVersion() {
		UmengUpdateAgent.setNewerVersion(null);
	}

	/**
	 * Asserts the fragment's view is attached directly to the content container, so a tab that is
	 * added but not displayed fails.
	 */
	private Fragment shownTab() {
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertSame(main.findViewById(R.id.content), tab.getView().getParent());
		return tab;
	}

	@Test
	public void tabsShowDeviceContactsAndMineWithTheAppHubHidden() throws Exception {
		openMain();
		assertTrue(shownTab() instanceof FragmentDevice);
		assertEquals(View.GONE, main.findViewById(R.id.store_layout).getVisibility());
		main.findViewById(R.id.contacts_layout).performClick();
		// The tab click commits a fragment transaction that runs later; executing it now lets
		// findFragmentById see the new tab.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shownTab() instanceof FragmentContacts);
		main.findViewById(R.id.mine_layout).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shownTab() instanceof FragmentMine);
		main.findViewById(R.id.device_layout).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shownTab() instanceof FragmentDevice);
	}

	@Test
	public void badgeCountsWaitingFriendRequests() throws Exception {
		openMain();
		final TextView badge = (TextView) main.findViewById(R.id.txt_req_num);
		// The badge fills in after an asynchronous fetch; the seed holds one waiting request, so
		// it should read 1.
		waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		openMain();
		// a screen closed on the way is no longer held by the app
		ActivityController<AboutActiivity> about = Robolectric.buildActivity(AboutActiivity.class).setup();
		about.destroy();
		// mList is read by reflection; the destroyed About screen must already have been removed
		// from it.
		assertFalse(((List<?>) ReflectionHelpers.getField(app, "mList")).contains(about.get()));
		// The first back press only shows the exit hint toast and keeps the screen; the second one
		// finishes it.
		main.onBackPressed();
		assertEquals(main.getString(R.string.msg_exitapp), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerMajorVersionMustBeInstalled() throws Exception {
		// The installed version shows as 1.0, so 2.0 changes the major number. Confirming that
		// update must send the user home and kill the process.
		UmengUpdateAgent.setNewerVersion(new UpdateResponse("2.0"));
		openMain();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aNewerMinorVersionLeavesTheChoice() throws Exception {
		// 1.1 keeps the major number, so confirming must neither start another screen nor kill the
		// process.
		UmengUpdateAgent.setNewerVersion(new UpdateResponse("1.1"));
		openMain();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aPendingCallRecordIsUploadedOnce() throws Exception {
		openMain();
		// the main screen again, as after a log-in from the first one
		Robolectric.buildActivity(MainActivity.class).setup();
		VideoCallRecord call = new VideoCallRecord();
		call.setRecordId("s-1002-7");
		call.setContactId("1002");
		call.setRingType(VideoCallRecord.RingType.CallIn);
		call.setCallType(VideoCallRecord.CallType.Missed);
		call.setTerminalType(VideoCallRecord.TerminalType.Mobile);
		// Upload marks the record as waiting; the wait below expects the same id to come back as
		// Local once it is sent.
		call.setRecordType(VideoCallRecord.RecordType.Upload);
		call.setCallTime(1430450000000L);
		VCRecordProvider.getInstance().insertRecord(call);
		waitUntil("the record uploaded", () -> VCRecordProvider.getInstance().getVCRecords(
				"recordId = ? and recordType = ?", new String[] { "s-1002-7", "Local" }).size() == 1);
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence. For example, a body "x s-1002-7" gives ["x ", ""] and so 1, where the
		// default limit would drop the empty piece and give 0. One copy shows that two main
		// screens did not upload the record twice.
		assertEquals(1, serverRecords().split("s-1002-7", -1).length - 1);
	}

	/** The call records the server holds for the logged-in account, as it answers them. */
	private String serverRecords() throws Exception {
		// Reads the server's record list with the same token header the app sends. The \A
		// delimiter makes Scanner return the whole body as one token, and an empty body makes
		// next() throw.
		HttpURLConnection http = (HttpURLConnection) new URL(GMHttpUrl.videoCallRecord).openConnection();
		http.setRequestProperty(GMHttpUrl.Authorization, GMMember.getInstance().getToken());
		InputStream in = http.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}
}
