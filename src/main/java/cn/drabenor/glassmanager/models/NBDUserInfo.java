/*
 * Reads four profile strings from a JSON object through one helper that maps absent or null values
 * to null; the getters expose them read-only.
 */
package cn.drabenor.glassmanager.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友时服务器附带的用户资料（Nbd_userinfo）。缺少的键或 null 值对应的字段为 null。
 */
public class NBDUserInfo {
	private String userName;
	private String nickName;
	private String realName;
	private String profileImage;

	public void initNBDInfo(JSONObject json) throws JSONException {
		userName = getString(json, "username");
		nickName = getString(json, "nickname");
		realName = getString(json, "realname");
		profileImage = getString(json, "profile_image");
	}

	private static String getString(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so neither case yields the text
		// "null".
		return json.isNull(key) ? null : json.getString(key);
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRealName() {
		return realName;
	}

	public String getProfileImage() {
		return profileImage;
	}
}
