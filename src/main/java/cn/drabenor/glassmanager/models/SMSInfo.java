/*
 * Plain data object whose private field names are what Gson writes as JSON keys, so renaming a
 * field changes the message sent to the glasses.
 */
package cn.drabenor.glassmanager.models;

/**
 * 一条短信。用 Gson 转成 JSON 经蓝牙发给眼镜，字段名即 JSON 的键（与 smsinfo 表的列名相同）。
 * status 取短信库的 type 值：1 收到，2 已发送。
 */
public class SMSInfo {
	/**
	 * The status value of a sent message; a received message has status 1.
	 */
	public static final int status_send = 2;

	private String _id;
	private long creation_time;
	private String contactid;
	private String phoneNumber;
	/**
	 * Holds 1 or 2 as in the class comment; the setter passes any other value on unchanged.
	 */
	private int status;
	private String content;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public long getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(long creation_time) {
		this.creation_time = creation_time;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
