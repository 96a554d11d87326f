/*
 * Plain holder for the eight string fields of one MQTT message. Each setter returns the same
 * object, so a message can be filled in one chained expression.
 */
package cn.drabenor.glassmanager.mqtt;

public class GlassMqttInfo {
	/**
	 * All fields start null and nothing here validates them, so a getter returns null for any
	 * field that was never set.
	 */
	private String collection;
	private String itemId;
	private String operation;
	private String userActions;
	private String type;
	private String payload;
	private String verifyToken;
	private String userToken;

	public String getCollection() {
		return collection;
	}

	/**
	 * Returns this instead of void so calls chain, for example new
	 * GlassMqttInfo().setCollection(c).setItemId(id).setPayload(p).
	 */
	public GlassMqttInfo setCollection(String collection) {
		this.collection = collection;
		return this;
	}

	public String getItemId() {
		return itemId;
	}

	public GlassMqttInfo setItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}

	public String getOperation() {
		return operation;
	}

	public GlassMqttInfo setOperation(String operation) {
		this.operation = operation;
		return this;
	}

	public String getUserActions() {
		return userActions;
	}

	public GlassMqttInfo setUserActions(String userActions) {
		this.userActions = userActions;
		return this;
	}

	public String getType() {
		return type;
	}

	public GlassMqttInfo setType(String type) {
		this.type = type;
		return this;
	}

	public String getPayload() {
		return payload;
	}

	public GlassMqttInfo setPayload(String payload) {
		this.payload = payload;
		return this;
	}

	public String getVerifyToken() {
		return verifyToken;
	}

	public GlassMqttInfo setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
		return this;
	}

	public String getUserToken() {
		return userToken;
	}

	public GlassMqttInfo setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
}
