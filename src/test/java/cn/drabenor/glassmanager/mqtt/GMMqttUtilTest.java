package cn.drabenor.glassmanager.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A push arrives as Base64 of the message JSON; its operation, item and first user action are read.
 */
@RunWith(RobolectricTestRunner.class)
public class GMMqttUtilTest {

	/**
	 * Builds the message as the broker delivers it.
	 */
	private static MqttMessage push(String json) throws Exception {
		// Base64.DEFAULT breaks long text into lines, as the server's payloads may be
		return new MqttMessage(Base64.encode(json.getBytes("UTF-8"), Base64.DEFAULT));
	}

	@Test
	public void videoCallPushIsRead() throws Exception {
		String call = new JSONObject().put("status", "Apply").put("sessionId", "s1")
				.put("callingUserId", "1002").put("calledToken", "pw").toString();
		// userActions is a JSON array carried as a string, and each action's payload is itself a
		// JSON string, so two levels are nested as text.
		String actions = new JSONArray().put(new JSONObject().put("type", "call").put("payload", call))
				.toString();
		String json = new JSONObject().put("collection", "call").put("itemId", "s1")
				.put("operation", "VIDEOCALL").put("userActions", actions)
				.put("verifyToken", "").put("userToken", "").toString();

		// Only the first user action is read into the info.
		GlassMqttInfo info = GMMqttUtil.parseMqttJson(push(json));

		assertEquals("VIDEOCALL", info.getOperation());
		assertEquals("s1", info.getItemId());
		assertEquals("call", info.getType());
		// The payload comes back as the raw string and is parsed again here.
		assertEquals("1002", new JSONObject(info.getPayload()).getString("callingUserId"));
	}

	@Test
	public void pushWithoutUserActionsIsDropped() throws Exception {
		String json = new JSONObject().put("collection", "friend").put("itemId", "c1")
				.put("operation", "GLASSFRIENDS").put("verifyToken", "").put("userToken", "").toString();
		// A push without userActions gives null rather than an exception.
		assertNull(GMMqttUtil.parseMqttJson(push(json)));
		// a payload cut short is no Base64
		assertNull(GMMqttUtil.parseMqttJson(new MqttMessage("eyJjb2xsZWN0aW9uIjoiZnJpZW5kI".getBytes("UTF-8"))));
	}
}
