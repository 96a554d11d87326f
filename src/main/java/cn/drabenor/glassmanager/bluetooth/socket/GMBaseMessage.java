/*
 * Holds one phone–glasses message as three strings and converts it to and from the JSON shape in
 * the class comment; the setters return this, so a message can be built in one chained expression
 * before toJSON.
 */
package cn.drabenor.glassmanager.bluetooth.socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机与眼镜之间的消息：{"command":..., "type":"request"|"response", "data":...}，
 * data 为文本（可以是JSON文本）
 */
public class GMBaseMessage {
	private static final String KEY_COMMAND = "command";
	private static final String KEY_TYPE = "type";
	private static final String KEY_DATA = "data";

	private String command;
	private String type;
	private String data;

	public GMBaseMessage() {
	}

	/**
	 * command and type are required: getString throws JSONException when either is absent. A
	 * missing data key gives "" from optString, not null.
	 */
	public GMBaseMessage(JSONObject object) throws JSONException {
		command = object.getString(KEY_COMMAND);
		type = object.getString(KEY_TYPE);
		data = object.optString(KEY_DATA);
	}

	public String getCommand() {
		return command;
	}

	public GMBaseMessage setCommand(String command) {
		this.command = command;
		return this;
	}

	public String getType() {
		return type;
	}

	public GMBaseMessage setType(String type) {
		this.type = type;
		return this;
	}

	public String getData() {
		return data;
	}

	public GMBaseMessage setData(String data) {
		this.data = data;
		return this;
	}

	public JSONObject toJSON() {
		JSONObject object = new JSONObject();
		try {
			object.put(KEY_COMMAND, command);
			object.put(KEY_TYPE, type);
			// When data is null, org.json removes the key instead of storing null, so the object
			// then has only command and type.
			object.put(KEY_DATA, data);
		} catch (JSONException e) {
			return null;
		}
		return object;
	}
}
