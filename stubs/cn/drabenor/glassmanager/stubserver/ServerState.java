/*
 * Stand-in for the app's server (not available here): the in-memory state behind AppServer,
 * seeded from seed.json beside this class. Accounts with passwords, glasses bound to them,
 * contacts, video-call friends and friend requests, call records, platform tokens and the app
 * store. Every answer is built from this state and every write changes it.
 */
package cn.drabenor.glassmanager.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServerState {

	/** A refusal, answered with status 400 and {"code","text"}. */
	public static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	static class Account {
		String uid, phone, email, password, nickname, realname, birthday;
		int sex;
		boolean trial;
	}

	static class Glass {
		String owner, serialNo, accessToken, model, firmwareVersion, hardwareVersion, activeTime;
		double latitude, longitude;
	}

	/** One side of a friendship: the owner's entry for the friend, under the owner's name for him. */
	static class FriendLink {
		String contactId, owner, friend, displayName;
	}

	static class FriendRequest {
		String contactId, from, to;
	}

	static class Contact {
		String owner;
		JSONObject json;
		byte[] image;
		String imageType;
	}

	static class Record {
		String recordid, owner;
		JSONObject data;
	}

	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Glass> glasses = new ArrayList<Glass>();
	private final List<FriendLink> friends = new ArrayList<FriendLink>();
	private final List<FriendRequest> requests = new ArrayList<FriendRequest>();
	private final List<Contact> contacts = new ArrayList<Contact>();
	private final List<Record> records = new ArrayList<Record>();
	private final List<JSONObject> platformTokens = new ArrayList<JSONObject>();
	private final List<JSONObject> apps = new ArrayList<JSONObject>();
	/** serialNo + "/" + appId -> installed versionCode */
	private final Map<String, Integer> installs = new HashMap<String, Integer>();
	private final Map<String, String> loginTokens = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final List<JSONObject> callSignals = new ArrayList<JSONObject>();
	private int nextId = 1;

	ServerState(JSONObject seed) throws JSONException {
		JSONArray a = seed.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Account account = new Account();
			account.uid = o.getString("uid");
			account.phone = o.optString("phone");
			account.email = o.optString("email");
			account.password = o.optString("password");
			account.nickname = o.optString("nickname");
			account.realname = o.optString("realname");
			account.birthday = o.optString("birthday", "0000-00-00");
			account.sex = o.optInt("sex", 1);
			account.trial = o.optBoolean("trial");
			accounts.add(account);
		}
		a = seed.getJSONArray("glasses");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Glass glass = bindGlass(o.getString("owner"), o.getString("serialNo"),
					o.getString("accessToken"), o.getString("model"));
			glass.firmwareVersion = o.getString("firmwareVersion");
			glass.hardwareVersion = o.getString("hardwareVersion");
			glass.activeTime = o.getString("activeTime");
			glass.latitude = o.getDouble("latitude");
			glass.longitude = o.getDouble("longitude");
		}
		a = seed.getJSONArray("friends");
		for (int i = 0; i < a.length(); i++) {
			makeFriends(a.getJSONArray(i).getString(0), a.getJSONArray(i).getString(1));
		}
		a = seed.getJSONArray("friendRequests");
		for (int i = 0; i < a.length(); i++) {
			addRequest(a.getJSONObject(i).getString("from"), a.getJSONObject(i).getString("to"));
		}
		a = seed.getJSONArray("contacts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Contact contact = new Contact();
			contact.owner = o.getString("owner");
			contact.json = o.getJSONObject("contact");
			contact.json.put("id", newId("c"));
			contacts.add(contact);
		}
		a = seed.getJSONArray("callRecords");
		for (int i = 0; i < a.length(); i++) {
			addRecord(a.getJSONObject(i).getString("owner"), a.getJSONObject(i).getJSONObject("record"));
		}
		a = seed.getJSONArray("apps");
		for (int i = 0; i < a.length(); i++) {
			apps.add(a.getJSONObject(i));
		}
		a = seed.getJSONArray("installs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			installs.put(o.getString("serialNo") + "/" + o.getString("appId"), o.getInt("versionCode"));
		}
	}

	private String newId(String prefix) {
		return prefix + (nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private Account account(String uid) {
		for (Account account : accounts) {
			if (account.uid.equals(uid)) {
				return account;
			}
		}
		return null;
	}

	private List<Glass> glassesOf(String uid) {
		List<Glass> list = new ArrayList<Glass>();
		for (Glass glass : glasses) {
			if (glass.owner.equals(uid)) {
				list.add(glass);
			}
		}
		return list;
	}

	/** The user a login token (the Authorization header) belongs to. */
	String user(String token) {
		String uid = token == null ? null : loginTokens.get(token);
		if (uid == null) {
			throw new ApiError("40002", "服务器连接已断开，请重新登录");
		}
		return uid;
	}

	// ---------------- account ----------------

	/** The login reply, or null with 201 when both the account and the trial account named by
	 * AccountId hold glasses. */
	JSONObject login(JSONObject body) {
		String name = body.optString("username").trim();
		String password = body.optString("userpwd");
		if (name.isEmpty()) {
			throw new ApiError("40102", "用户名为空");
		}
		if (password.isEmpty()) {
			throw new ApiError("40103", "密码为空");
		}
		for (Account account : accounts) {
			if (!account.trial && (name.equals(account.phone) || name.equalsIgnoreCase(account.email))
					&& password.equals(account.password)) {
				Account trial = account(body.optString("AccountId"));
				if (trial != null && trial.trial && !glassesOf(trial.uid).isEmpty()
						&& !glassesOf(account.uid).isEmpty()) {
					return null;
				}
				String token = "tok-" + account.uid + "-" + (nextId++);
				loginTokens.put(token, account.uid);
				try {
					// all topics come with gettopic
					return new JSONObject().put("Uid", account.uid).put("Uname", account.nickname)
							.put("Token", token).put("Subscription", "");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new ApiError("40101", "用户名密码不正确");
	}

	JSONObject newDeviceToken(String uid) throws JSONException {
		String accessToken = "at-" + uid + "-" + (nextId++);
		accessTokens.put(accessToken, uid);
		return new JSONObject().put("UserId", uid).put("accessToken", accessToken)
				.put("encryptMutableToken", "mt-" + uid + "-" + (nextId++));
	}

	JSONObject profile(String uid, String base) throws JSONException {
		Account account = account(uid);
		return new JSONObject().put("birthday", account.birthday).put("email", account.email)
				.put("mobile_phone", account.phone).put("profile_image", headPicture(base, uid))
				.put("realname", account.realname).put("sex", String.valueOf(account.sex))
				.put("nickname", account.nickname).put("user_id", uid);
	}

	static String headPicture(String base, String uid) {
		return base + "img/user/" + uid;
	}

	JSONObject updateProfile(String uid, JSONObject body, String base) throws JSONException {
		Account account = account(uid);
		account.birthday = body.optString("Birthday", account.birthday);
		account.sex = Integer.parseInt(body.optString("Sex", String.valueOf(account.sex)));
		account.nickname = body.optString("Nickname", account.nickname);
		account.realname = body.optString("Realname", account.realname);
		return profile(uid, base);
	}

	/** Password rules are the account system's (NBD): its status rides in "text" under 60002. */
	void changePassword(String uid, JSONObject body) {
		Account account = account(uid);
		if (!account.password.equals(body.optString("oldpass"))) {
			throw new ApiError("60002", "1019");
		}
		if (body.optString("newpass").length() < 6) {
			throw new ApiError("60002", "1008");
		}
		account.password = body.optString("newpass");
	}

	// ---------------- glasses ----------------

	/**
	 * What the glass does when it scans the activation QR code: it binds itself to the account
	 * that the code's access token was issued to.
	 */
	public synchronized void activateGlass(String accessToken, String serialNo, String model) {
		String uid = accessTokens.get(accessToken);
		if (uid == null) {
			throw new ApiError("40011", "激活眼镜失败");
		}
		for (Glass glass : glasses) {
			if (glass.serialNo.equals(serialNo)) {
				throw new ApiError("40012", "此眼镜已经被其他账号激活");
			}
		}
		Glass glass = bindGlass(uid, serialNo, accessToken, model);
		glass.firmwareVersion = "1.0.0";
		glass.hardwareVersion = "A1";
		glass.activeTime = now();
	}

	private Glass bindGlass(String uid, String serialNo, String accessToken, String model) {
		Glass glass = new Glass();
		glass.owner = uid;
		glass.serialNo = serialNo;
		glass.accessToken = accessToken;
		glass.model = model;
		glasses.add(glass);
		return glass;
	}

	JSONArray deviceList(String uid) throws JSONException {
		JSONArray list = new JSONArray();
		for (Glass glass : glassesOf(uid)) {
			list.put(new JSONObject().put("BindingState", "1").put("AccessToken", glass.accessToken)
					.put("SerialNo", glass.serialNo).put("Model", glass.model)
					.put("FirmwareVersion", glass.firmwareVersion)
					.put("HardwareVersion", glass.hardwareVersion).put("ActiveTime", glass.activeTime));
		}
		return list;
	}

	private Glass glass(String uid, String serialNo) {
		for (Glass glass : glassesOf(uid)) {
			if (glass.serialNo.equals(serialNo)) {
				return glass;
			}
		}
		return null;
	}

	/** bindingState "3" unbinds the glass. */
	void modifyBindingState(String uid, JSONObject body) {
		Glass glass = glass(uid, body.optString("serialNo"));
		if (glass == null || !glass.accessToken.equals(body.optString("accessToken"))
				|| !"3".equals(body.optString("bindingState"))) {
			throw new ApiError("40015", "更新眼镜绑定状态失败");
		}
		glasses.remove(glass);
	}

	JSONObject location(String uid, String serialNo) throws JSONException {
		Glass glass = glass(uid, serialNo);
		if (glass == null) {
			throw new ApiError("40310", "资源不存在");
		}
		return new JSONObject().put("location", new JSONObject().put("latitude", glass.latitude)
				.put("longitude", glass.longitude));
	}

	// ---------------- contacts ----------------

	/** The contacts of an account, {"contacts":[...]}; tests read it too. */
	public synchronized JSONObject contactList(String uid) throws JSONException {
		JSONArray list = new JSONArray();
		for (Contact contact : contacts) {
			if (contact.owner.equals(uid)) {
				list.put(contact.json);
			}
		}
		return new JSONObject().put("contacts", list);
	}

	private Contact contact(String uid, String id) {
		for (Contact contact : contacts) {
			if (contact.owner.equals(uid) && contact.json.optString("id").equals(id)) {
				return contact;
			}
		}
		return null;
	}

	private static String defaultPhone(JSONObject json) {
		JSONArray phones = json.optJSONArray("phoneNumber");
		return phones == null || phones.length() == 0 ? "" : phones.optJSONObject(0).optString("defaultphone");
	}

	/** A new contact under a new id; a default phone already in the list is refused. */
	JSONObject addContact(String uid, JSONObject json, byte[] image, String imageType)
			throws JSONException {
		for (Contact other : contacts) {
			if (other.owner.equals(uid) && !defaultPhone(json).isEmpty()
					&& defaultPhone(json).equals(defaultPhone(other.json))) {
				throw new ApiError("40210", "手机号码已经使用");
			}
		}
		Contact contact = new Contact();
		contact.owner = uid;
		contact.json = json;
		json.put("id", newId("c"));
		contacts.add(contact);
		setImage(contact, image, imageType);
		return json;
	}

	JSONObject updateContact(String uid, JSONObject json, byte[] image, String imageType)
			throws JSONException {
		Contact contact = contact(uid, json.optString("id"));
		if (contact == null) {
			throw new ApiError("40211", "联系人不存在");
		}
		JSONArray imageUrls = contact.json.optJSONArray("imageUrls");
		contact.json = json.put("imageUrls", imageUrls);
		setImage(contact, image, imageType);
		return json;
	}

	/** The picture is served at serverContactlist + imageUrls[0]. */
	private static void setImage(Contact contact, byte[] image, String imageType) throws JSONException {
		if (image != null) {
			contact.image = image;
			contact.imageType = imageType;
		}
		JSONArray imageUrls = new JSONArray();
		if (contact.image != null) {
			imageUrls.put("/img/" + contact.json.getString("id"));
		}
		contact.json.put("imageUrls", imageUrls);
	}

	void deleteContact(String uid, String id) {
		Contact contact = contact(uid, id);
		if (contact == null) {
			throw new ApiError("40211", "联系人不存在");
		}
		contacts.remove(contact);
	}

	/** The picture of a contact, {type, bytes}, or null. */
	Object[] contactImage(String id) {
		for (Contact contact : contacts) {
			if (contact.json.optString("id").equals(id) && contact.image != null) {
				return new Object[] { contact.imageType, contact.image };
			}
		}
		return null;
	}

	// ---------------- friends ----------------

	private void makeFriends(String a, String b) {
		for (String[] pair : new String[][] { { a, b }, { b, a } }) {
			FriendLink link = new FriendLink();
			link.contactId = newId("f");
			link.owner = pair[0];
			link.friend = pair[1];
			link.displayName = account(pair[1]).nickname;
			friends.add(link);
		}
	}

	private FriendLink friendLink(String owner, String contactIdOrNull, String friendOrNull) {
		for (FriendLink link : friends) {
			if (link.owner.equals(owner) && (link.contactId.equals(contactIdOrNull)
					|| link.friend.equals(friendOrNull))) {
				return link;
			}
		}
		return null;
	}

	private FriendRequest request(String from, String to) {
		for (FriendRequest request : requests) {
			if (request.from.equals(from) && request.to.equals(to)) {
				return request;
			}
		}
		return null;
	}

	private void addRequest(String from, String to) {
		FriendRequest request = new FriendRequest();
		request.contactId = newId("q");
		request.from = from;
		request.to = to;
		requests.add(request);
	}

	/** Friend list entry: {"contactId","displayName","id","imageUrls":[head picture]}. */
	private static JSONObject friendJson(String contactId, String displayName, String uid, String base)
			throws JSONException {
		return new JSONObject().put("contactId", contactId).put("displayName", displayName)
				.put("id", uid).put("imageUrls", new JSONArray().put(headPicture(base, uid)));
	}

	/** Users whose phone, e-mail or nickname is the keyword, with their state towards me. */
	JSONArray searchUsers(String uid, String keyword, String base) throws JSONException {
		JSONArray list = new JSONArray();
		for (Account account : accounts) {
			if (account.trial || !(keyword.equals(account.phone) || keyword.equalsIgnoreCase(account.email)
					|| keyword.equals(account.nickname))) {
				continue;
			}
			FriendLink link = friendLink(uid, null, account.uid);
			String state = account.uid.equals(uid) ? "Self" : link != null ? "Verified"
					: request(uid, account.uid) != null ? "WaitingForVerify" : "WaitingForAdd";
			list.put(new JSONObject().put("contactId", link == null ? "" : link.contactId)
					.put("userId", account.uid).put("id", account.uid)
					.put("displayName", link == null ? "" : link.displayName)
					.put("imageUrls", headPicture(base, account.uid)).put("priority", 1)
					.put("type", "INDIVIDUAL").put("state", state).put("userTag", "")
					.put("markData", "").put("UserData", "").put("contactJson", "")
					.put("Nbd_userinfo", new JSONObject().put("username", account.phone)
							.put("nickname", account.nickname).put("realname", account.realname)
							.put("profile_image", headPicture(base, account.uid))));
		}
		return list;
	}

	void applyFriend(String uid, JSONObject body) {
		String target = body.optString("id");
		Account account = account(target);
		if (account == null || account.trial) {
			throw new ApiError("40310", "资源不存在");
		}
		if (target.equals(uid) || friendLink(uid, null, target) != null) {
			throw new ApiError("50001", "修改好友信息失败");
		}
		if (request(uid, target) == null) {
			addRequest(uid, target);
		}
	}

	JSONArray requestList(String uid, String base) throws JSONException {
		JSONArray list = new JSONArray();
		for (FriendRequest request : requests) {
			if (request.to.equals(uid)) {
				list.put(friendJson(request.contactId, account(request.from).nickname, request.from, base));
			}
		}
		return list;
	}

	private FriendRequest requestTo(String uid, String contactId) {
		for (FriendRequest request : requests) {
			if (request.to.equals(uid) && request.contactId.equals(contactId)) {
				return request;
			}
		}
		throw new ApiError("40310", "资源不存在");
	}

	JSONObject request(String uid, String contactId, String base) throws JSONException {
		FriendRequest request = requestTo(uid, contactId);
		return friendJson(request.contactId, account(request.from).nickname, request.from, base);
	}

	void acceptFriend(String uid, String contactId) {
		FriendRequest request = requestTo(uid, contactId);
		requests.remove(request);
		requests.remove(request(uid, request.from));
		makeFriends(uid, request.from);
	}

	JSONArray friendList(String uid, String base) throws JSONException {
		JSONArray list = new JSONArray();
		for (FriendLink link : friends) {
			if (link.owner.equals(uid)) {
				list.put(friendJson(link.contactId, link.displayName, link.friend, base));
			}
		}
		return list;
	}

	private FriendLink myFriendLink(String uid, String contactId) {
		FriendLink link = friendLink(uid, contactId, null);
		if (link == null) {
			throw new ApiError("50001", "修改好友信息失败");
		}
		return link;
	}

	JSONObject friend(String uid, String contactId, String base) throws JSONException {
		FriendLink link = myFriendLink(uid, contactId);
		return friendJson(link.contactId, link.displayName, link.friend, base)
				.put("kind", "mirror#contact").put("priority", 1).put("source", "");
	}

	void renameFriend(String uid, JSONObject body) {
		myFriendLink(uid, body.optString("contactId")).displayName = body.optString("displayName");
	}

	/** Ends the friendship on both sides. */
	void deleteFriend(String uid, String contactId) {
		FriendLink link = myFriendLink(uid, contactId);
		friends.remove(link);
		friends.remove(friendLink(link.friend, null, uid));
	}

	// ---------------- video calls ----------------

	JSONObject topics(String uid) throws JSONException {
		return new JSONObject().put("status", "ok")
				.put("data", new JSONObject().put("user", "glass/user/" + uid).toString());
	}

	/** accept, reject, busyline or terminate from the phone, kept in order. */
	JSONObject callSignal(String uid, String command, JSONObject body) throws JSONException {
		String sessionId = body.optString("sessionId");
		if (sessionId.isEmpty()) {
			return new JSONObject().put("status", "error")
					.put("error", new JSONObject().put("code", "40214").put("desc", "json体数据为空"));
		}
		callSignals.add(new JSONObject(body.toString()).put("command", command).put("from", uid));
		return new JSONObject().put("status", "ok").put("data", new JSONObject().put("sessionId", sessionId));
	}

	/** The call signals received so far, each the posted body plus "command" and "from". */
	public synchronized List<JSONObject> callSignals() {
		return new ArrayList<JSONObject>(callSignals);
	}

	private Record addRecord(String uid, JSONObject data) {
		Record record = new Record();
		record.recordid = newId("r");
		record.owner = uid;
		record.data = data;
		records.add(record);
		return record;
	}

	JSONObject postRecord(String uid, JSONObject data) throws JSONException {
		return new JSONObject().put("recordid", addRecord(uid, data).recordid);
	}

	JSONObject recordList(String uid) throws JSONException {
		JSONArray list = new JSONArray();
		for (Record record : records) {
			if (record.owner.equals(uid)) {
				list.put(new JSONObject().put("recordid", record.recordid).put("recordData", record.data));
			}
		}
		return new JSONObject().put("data", list);
	}

	void deleteRecord(String uid, String recordid) {
		for (Record record : records) {
			if (record.owner.equals(uid) && record.recordid.equals(recordid)) {
				records.remove(record);
				return;
			}
		}
		throw new ApiError("40310", "资源不存在");
	}

	// ---------------- platform tokens ----------------

	JSONObject saveToken(String uid, JSONObject body) throws JSONException {
		JSONObject token = null;
		if (body.has("id")) {
			for (JSONObject t : platformTokens) {
				if (t.getString("Id").equals(body.getString("id")) && t.getString("Userid").equals(uid)) {
					token = t;
				}
			}
			if (token == null) {
				throw new ApiError("40310", "资源不存在");
			}
		} else {
			token = new JSONObject().put("Id", newId("p")).put("Userid", uid).put("Openid", "")
					.put("Expires_in", "0").put("Expires_time", "").put("Username", "").put("Userpwd", "");
			platformTokens.add(token);
		}
		return token.put("Appname", body.optString("appname"))
				.put("Access_token", body.optString("access_token"))
				.put("Tokentype", body.optString("tokentype")).put("Created", body.optString("created"));
	}

	/** The platform tokens uploaded so far, each as the server answers it. */
	public synchronized List<JSONObject> platformTokens() {
		return new ArrayList<JSONObject>(platformTokens);
	}

	void deleteToken(String uid, String id) throws JSONException {
		for (Iterator<JSONObject> it = platformTokens.iterator(); it.hasNext();) {
			JSONObject t = it.next();
			if (t.getString("Id").equals(id) && t.getString("Userid").equals(uid)) {
				it.remove();
				return;
			}
		}
		throw new ApiError("40310", "资源不存在");
	}

	// ---------------- app store ----------------

	/**
	 * One page (from 1) of the store's apps for the model, or of the apps installed on the
	 * user's glasses; each with the user's glasses and whether the app is on them.
	 */
	JSONArray appPage(String uid, boolean mine, String model, int pageSize, int page, String storeBase)
			throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject app : apps) {
			boolean installed = false;
			boolean update = false;
			JSONArray devices = new JSONArray();
			for (Glass glass : glassesOf(uid)) {
				Integer version = installs.get(glass.serialNo + "/" + app.getString("appId"));
				installed |= version != null;
				update |= version != null && version < app.getInt("versionCode");
				devices.put(new JSONObject().put("model", glass.model).put("serialNo", glass.serialNo)
						.put("status", version != null ? "open" : "close"));
			}
			if (mine ? installed : model == null || app.getString("model").equals(model)) {
				String icon = storeBase + "glass/v1/appstore/icon/" + app.getString("appId") + "/";
				found.add(new JSONObject(app.toString()).put("appIcon", icon + "80")
						.put("iconUrls", new JSONObject().put("icon150", icon + "150").put("icon80", icon + "80")
								.put("icon50", icon + "50").put("icon18", icon + "18"))
						.put("devices", devices).put("isNeedUpdate", update)
						.put("downUrl", storeBase + "glass/v1/appstore/download/" + app.getString("appId")));
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * pageSize; i >= 0 && i < found.size() && i < page * pageSize; i++) {
			list.put(found.get(i));
		}
		return list;
	}
}
