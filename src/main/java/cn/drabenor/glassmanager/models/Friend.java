/*
 * Models one friend or contact entry. initFriend copies values from a DrabenorJSONObject into the
 * fields, turns the state text into a FriendState and builds a nested NBDUserInfo from
 * Nbd_userinfo. Everything else is plain getters and setters with no checks.
 */
package cn.drabenor.glassmanager.models;

import cn.drabenor.glassmanager.http.request.DrabenorJSONObject;

/**
 * 我的好友或联系人模型
 */

public class Friend {
	private String userId;
	private String contactId;
	private String id;
	private String displayName;
	private String imageUrl;
	private int priority;
	private String type;
	/**
	 * Set from the state text through FriendState.setState.
	 */
	private FriendState friendState;
	private String markData;
	private String userTag;
	private String UserData;
	private String contactJson;
	private NBDUserInfo userinfo;
	private String source;
	private String kind;

	public enum FriendState {
		Self, WaitingForAdd, WaitingForAccept, WaitingForVerify, Verified, Unknow;
		/**
		 * Only Self, WaitingForAdd, Verified and WaitingForVerify map to their own constants, and
		 * the match is case-sensitive. Any other text, WaitingForAccept included, gives Unknow,
		 * and a null state throws NullPointerException from equals.
		 */
		public static FriendState setState(String state) {
			return state.equals("Self") ? FriendState.Self
					: (state.equals("WaitingForAdd") ? FriendState.WaitingForAdd
							: (state.equals("Verified") ? FriendState.Verified
									: (state.equals("WaitingForVerify") ? FriendState.WaitingForVerify
											: FriendState.Unknow)));
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FriendState getFriendState() {
		return friendState;
	}

	public void setFriendState(FriendState friendState) {
		this.friendState = friendState;
	}

	public String getUserTag() {
		return userTag;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public String getMarkData() {
		return markData;
	}

	public void setMarkData(String markData) {
		this.markData = markData;
	}

	public String getUserData() {
		return UserData;
	}

	public void setUserData(String userData) {
		UserData = userData;
	}

	public String getContactJson() {
		return contactJson;
	}

	public void setContactJson(String contactJson) {
		this.contactJson = contactJson;
	}

	public NBDUserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(NBDUserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void initFriend(DrabenorJSONObject json) throws Exception {
		// The catch rethrows unchanged, so any failure from a read reaches the caller, and fields
		// set before it keep their new values.
		try {
			this.setContactId(json.getString("contactId"));
			this.setUserId(json.getString("userId"));
			this.setId(json.getString("id"));
			this.setDisplayName(json.getString("displayName"));
			// The imageUrls key is stored whole as one string in imageUrl.
			this.setImageUrl(json.getString("imageUrls"));
			this.setPriority(json.getInt("priority"));
			this.setType(json.getString("type"));
			this.setFriendState(FriendState.setState(json.getString("state")));
			this.setUserTag(json.getString("userTag"));
			this.setMarkData(json.getString("markData"));
			// This key starts with a capital U, matching the field, while the other keys start
			// lower case.
			this.setUserData(json.getString("UserData"));
			this.setContactJson(json.getString("contactJson"));

			// The nested info is built fresh and attached only after initNBDInfo returns, so if
			// that call throws, the previous userinfo stays.
			NBDUserInfo nbdInfo = new NBDUserInfo();
			nbdInfo.initNBDInfo(json.getJSONObject("Nbd_userinfo"));
			this.setUserinfo(nbdInfo);
		} catch (Exception e) {
			throw e;
		}
	}
}
