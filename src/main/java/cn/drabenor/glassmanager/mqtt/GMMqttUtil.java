/*
 * Static helpers for MQTT payloads. They hold the operation group names, decode a Base64 JSON
 * message into a GlassMqttInfo, and copy a ROM update JSON object into GMMqttUpdateInfo.
 */
package cn.drabenor.glassmanager.mqtt;

import android.util.Log;

import com.rt.BASE64Decoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMMqttUtil {

	/**
	 * The local broadcast action that GMMqttCallback sends after a ROM update message.
	 */
	public static String ACTION_ROM_UPDATE = "rom_update";
	
	
	public static class MQTT {
		public static final String GROUP_VIDEOCALL 		="VIDEOCALL";
		public static final String GROUP_VERSION 		="VERSION";
		public static final String GROUP_FRIEND 		="GLASSFRIENDS";
		public static final String GROUP_FRIEND_APPLY 	="GLASSFRIENDSAPPLY";
	}

	/**
	 * Steps: the payload bytes are read as UTF-8, Base64-decoded and wrapped as a JSON array if
	 * needed. The first element gives the outer fields, and its userActions string is parsed as an
	 * array whose first entry gives type and payload. A missing key or bad JSON returns null. An
	 * empty array returns a GlassMqttInfo with no fields set.
	 */
	public static GlassMqttInfo parseMqttJson(MqttMessage message) {

		GlassMqttInfo mqttInfo = new GlassMqttInfo();

		try {
			String data = decodeBase64(new String(message.getPayload(), "UTF-8"));
			String dataString = data;
			// Wrapping happens only when the text neither starts with "[" nor ends with "]"; for
			// example, {"a":1} becomes [{"a":1}].
			if (!data.startsWith("[") && !data.endsWith("]")) {
				dataString = "[" + data + "]"; //转换为JSON 格式
			}
			Log.i("GlassMqttService", "GlassMqttUtil  dataString length:"+ dataString.length()); // 格式化后的json串的长度
			JSONArray  jsonArray =  new JSONArray(dataString);
			if (jsonArray != null && jsonArray.length() > 0) {

				JSONObject jsonObject = jsonArray.getJSONObject(0);
				mqttInfo.setCollection(jsonObject.getString("collection"))
				.setItemId(jsonObject.getString("itemId"))
				.setOperation(jsonObject.getString("operation"))
				.setUserActions(jsonObject.getString("userActions"));

				JSONArray jsonArray2 = new JSONArray(mqttInfo.getUserActions());

				JSONObject jObject = jsonArray2.getJSONObject(0);
				mqttInfo.setType(jObject.getString("type"))
				.setPayload(jObject.getString("payload"))
				.setVerifyToken(jsonObject.getString("verifyToken"))
				.setUserToken(jsonObject.getString("userToken"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mqttInfo = null; 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mqttInfo = null;
		} catch (IOException e) {
			e.printStackTrace();
			mqttInfo = null;
		}

		return mqttInfo;
	}

	
	/**
	 * Fields are written one at a time, so a missing key stops the copy at that point. For
	 * example, with no "PkgDate", VersionInfo, Model and DisplayVersion are saved, the rest keep
	 * their old values and hasnew is not set.
	 */
	public static void parseROMUpdate(String message) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(message);
			GMMqttUpdateInfo.getInstance().setVersionInfo(jsonObject.getString("VersionInfo"));
			GMMqttUpdateInfo.getInstance().setModel(jsonObject.getString("Model"));
			GMMqttUpdateInfo.getInstance().setDisplayVersion(jsonObject.getString("DisplayVersion"));
			GMMqttUpdateInfo.getInstance().setPkgDate(jsonObject.getString("PkgDate"));
			GMMqttUpdateInfo.getInstance().setUpdateType(jsonObject.getInt("UpdateType"));
			GMMqttUpdateInfo.getInstance().setNeeded(jsonObject.getInt("IsNeeded"));
			GMMqttUpdateInfo.getInstance().setVersionDesc(jsonObject.getString("VersionDesc"));
			GMMqttUpdateInfo.getInstance().setHasnew("yes");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A decode failure is rethrown to the caller. A UTF-8 conversion failure returns the empty
	 * string instead.
	 */
	private static String decodeBase64(String msg) throws IOException {

		String relust = "";
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] buffer = null;
		try {
			buffer = decoder.decodeBuffer(msg);
		}catch (IOException e) {
			e.printStackTrace();	
			throw e;
		}

		try {
			relust = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return relust;
	}
}
