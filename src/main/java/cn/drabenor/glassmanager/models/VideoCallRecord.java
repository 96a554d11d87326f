/*
 * Holds one call record and converts it to and from the server's JSON: toJSONString writes seven
 * keys and parseJson reads the same seven back, while id and recordType travel outside the JSON.
 * The enums are written with toString(), which here is the constant's name, and read with valueOf,
 * so renaming a constant breaks records already stored.
 */
package cn.drabenor.glassmanager.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话记录。recordId 是通话的 sessionId，id 是服务器上的记录 id，contactId 是对方的用户 id；
 * callTime 为开始响铃的时间（毫秒），callDuration 为接通后的时长（毫秒）。
 * 四个枚举按名字存入数据库和服务器。
 */
public class VideoCallRecord {

	public enum CallType {
		Missed, Reject, Connected, UnConnect
	}

	/** Upload：本地新建、待上传；Local：服务器上已有。 */
	public enum RecordType {
		Upload, Local
	}

	public enum RingType {
		CallIn, CallOut
	}

	public enum TerminalType {
		Glass, Mobile
	}

	private String id;
	private String recordId;
	private String contactId;
	private RingType ringType;
	// 没有设置通话结果的记录算作未接通
	private CallType callType = CallType.UnConnect;
	private TerminalType terminalType;
	private RecordType recordType;
	private long callTime;
	private long callDuration;

	/**
	 * 上传到服务器的 JSON（recordData），不能生成时返回 ""。
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("recordId", recordId);
			json.put("contactId", contactId);
			// ringType and terminalType must be set before this call: toString() on a null one
			// throws NullPointerException, which the JSONException catch does not handle. callType
			// never starts null.
			json.put("ringType", ringType.toString());
			json.put("callType", callType.toString());
			json.put("terminalType", terminalType.toString());
			json.put("callTime", callTime);
			json.put("callDuration", callDuration);
		} catch (JSONException e) {
			// Only a JSONException from put reaches here, and the caller gets "" instead of
			// partial JSON.
			return "";
		}
		return json.toString();
	}

	/**
	 * 读取服务器返回的 recordData（toJSONString 的格式）。服务器上的记录都是 Local。
	 */
	public void parseJson(JSONObject json) throws JSONException {
		// A missing key throws JSONException and an unknown enum name throws
		// IllegalArgumentException from valueOf; either way, the fields read before the failure
		// are already overwritten.
		recordId = json.getString("recordId");
		contactId = json.getString("contactId");
		ringType = RingType.valueOf(json.getString("ringType"));
		callType = CallType.valueOf(json.getString("callType"));
		terminalType = TerminalType.valueOf(json.getString("terminalType"));
		callTime = json.getLong("callTime");
		callDuration = json.getLong("callDuration");
		// Set last, so only a record parsed without error is marked Local; id is not read here and
		// must be set with setId.
		recordType = RecordType.Local;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public RingType getRingType() {
		return ringType;
	}

	public void setRingType(RingType ringType) {
		this.ringType = ringType;
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public TerminalType getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(TerminalType terminalType) {
		this.terminalType = terminalType;
	}

	public RecordType getRecordType() {
		return recordType;
	}

	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public long getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(long callDuration) {
		this.callDuration = callDuration;
	}
}
