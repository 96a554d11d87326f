/*
 * Keeps the signed-in user's profile and tokens as one shared instance mirrored in
 * SharedPreferences. initMember loads the fields from their stored keys, and most setters write
 * the new value both to the field and to its key. initMember must run first, because the setters
 * and resetMember pass on the Context it saves, which starts as null. resetMember wipes the
 * database provider and all preferences, puts back the experience account id when isExperience
 * holds, then reloads. The password is stored encrypted and decrypted only in getUserPwd.
 */
package cn.drabenor.glassmanager.models;

import android.content.Context;

import cn.drabenor.glassmanager.dataprovider.GMDBProvider;
import cn.drabenor.glassmanager.util.AESEncryptUtil;
import cn.drabenor.glassmanager.util.SharedPreferenceUtil;
import cn.drabenor.sdk.log.Log;

/**
 * Glass Manager 用户信息，保存在SharedPreferences中。
 * isExperience:是否体验用户 userPwd:密码（encrypt）
 */
public class GMMember {

	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares this one object.
	 */
	private static GMMember instance = new GMMember();
	private String userId = "";
	private String accountId = "";
	private boolean isExperience = false;
	/**
	 * bindingStatus and preTab1 live only in memory: their setters write no preference, and
	 * neither reset nor initMember touches them.
	 */
	private int bindingStatus;
	private String token = "";
	private String accessToken = "";
	private String mutabletoken = "";
	private String loginName = "";
	public String userName = "";
	/**
	 * Holds the encrypted form that is also written under the userpwd key, or an empty string.
	 */
	private String userPwd = "";
	private String userPhone = "";
	public int sex = 1;
	public String realName = "";
	public String birthday = "";
	private String userEmail = "";
	private String headPicture = "";

	/**
	 * Saved by initMember. Every preference call in the setters receives this value, so it is null
	 * until initMember has run.
	 */
	private Context mContext = null;
	private boolean preTab1 = true;

	public static GMMember getInstance() {
		return instance;
	}
	
	/**
	 * Restores the in-memory fields to their initial values only; preferences, bindingStatus and
	 * preTab1 are left alone.
	 */
	public void reset()
	{
		headPicture = "";
		userEmail= "";
		birthday = "";
		realName = "";
		userPhone = "";
		userPwd = "";
		userName = "";
		loginName = "";
		mutabletoken = "";
		accessToken = "";
		token = "";
		accountId = "";
		userId = "";
		isExperience = false;
		sex = 1;
	}

	/**
	 * When the stored userid differs from id, the member, its preferences and the database
	 * provider are all wiped through resetMember. A matching id does nothing, and id itself is not
	 * stored here.
	 */
	public void storeInNative(String id) {
		String userid = SharedPreferenceUtil.getSharedPreferencesString(mContext, "userid");
		if (!userid.equals(id)) {
			resetMember();
		}
	}

	public void resetMember() {
		// The experience id is read before the clear, because the clear erases it from
		// preferences.
		String accountId = SharedPreferenceUtil.getSharedPreferencesString(mContext, "experience_id");
		GMDBProvider.getInstance().clear();
		SharedPreferenceUtil.clear(mContext);
		
		// 体验账号的id在清空后保留
		if(getInstance().isExperience()){
			SharedPreferenceUtil.setSharedPreferencesString(mContext, "experience_id", accountId);
		}
		
		// The fields are reloaded from the cleared preferences, where at most the experience id
		// was written back.
		reset();
		initMember(mContext);
	}

	public void initMember(Context context) {
		mContext = context;

		loginName = SharedPreferenceUtil
				.getSharedPreferencesString(context, "loginname");
		userPwd = SharedPreferenceUtil
				.getSharedPreferencesString(context, "userpwd");

		userId = SharedPreferenceUtil
				.getSharedPreferencesString(context, "userid");
		token = SharedPreferenceUtil.getSharedPreferencesString(context,
				"user_token");
		accessToken = SharedPreferenceUtil.getSharedPreferencesString(context,
				"user_accesstoken");
		mutabletoken = SharedPreferenceUtil.getSharedPreferencesString(context,
				"user_mutabletoken");

		accountId = SharedPreferenceUtil.getSharedPreferencesString(context,
				"experience_id");

		headPicture = SharedPreferenceUtil.getSharedPreferencesString(context,
				"user_onlineurl");
		userName = SharedPreferenceUtil.getSharedPreferencesString(context,
				"nickname");
		realName = SharedPreferenceUtil.getSharedPreferencesString(context,
				"realname");

		sex = SharedPreferenceUtil.getSharedPreferencesInt(context, "user_sex");

		birthday = SharedPreferenceUtil.getSharedPreferencesString(context,
				"user_birthday");

		userPhone = SharedPreferenceUtil.getSharedPreferencesString(context,
				"phone");

		userEmail = SharedPreferenceUtil.getSharedPreferencesString(context,
				"user_email");
	}

	/**
	 * True when any one of token, userId, accessToken or mutabletoken is empty; for example, a
	 * member with all three tokens but no userId counts as null.
	 */
	public boolean isNull() {
		return this.token.isEmpty() || this.userId.isEmpty()
				|| this.accessToken.isEmpty() || this.mutabletoken.isEmpty();
	}

	/**
	 * Checks the stored encrypted text, so no decryption happens here; both a login name and a
	 * password must be present.
	 */
	public boolean canLogin() {
		return !this.loginName.isEmpty() && !this.userPwd.isEmpty();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		SharedPreferenceUtil.setSharedPreferencesString(mContext, "userid",
				userId);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
		SharedPreferenceUtil.setSharedPreferencesString(mContext, "experience_id", accountId);
	}

	// 没有密码且有体验账号id时视为体验用户，否则清除体验账号id
	public boolean isExperience() {
		// Reading this flag has side effects: when the result is false, the account id field and
		// the experience_id preference are both set to empty. The isExperience field only caches
		// the last result.
		if ((userPwd == null || userPwd.isEmpty()) && (!accountId.isEmpty())) {
			isExperience = true;
		} else {
			setAccountId("");
			isExperience = false;
		}
		return isExperience;
	}

	public int getBindingStatus() {
		return bindingStatus;
	}

	public void setBindingStatus(int bindingStatus) {
		this.bindingStatus = bindingStatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		SharedPreferenceUtil.setSharedPreferencesString(mContext, "nickname",
				userName);
	}

	public String getUserPwd() {
		Log.i("member", "getUserPwd");
		// Decrypts on every call, since the field keeps only the encrypted text.
		return AESEncryptUtil.decrypt(this.userPwd);
	}

	public void setUserPwd(String userPwd) {
		// Null input is ignored; an empty one clears the stored password.
		if (userPwd != null) {
			// An empty password is stored as empty text rather than encrypted, so canLogin and
			// isExperience still treat it as absent.
			this.userPwd = userPwd.isEmpty() ? "" : AESEncryptUtil.encrypt(userPwd);
			Log.i("member", "setUserPwd");
			SharedPreferenceUtil.setSharedPreferencesString(mContext,
					"userpwd", this.userPwd);
		}
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		// Empty values are ignored, so phone and email cannot be blanked here, unlike the token
		// setters.
		if (userPhone != null && !userPhone.isEmpty()) {
			this.userPhone = userPhone;
			SharedPreferenceUtil.setSharedPreferencesString(mContext, "phone",
					userPhone);
		}
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		if (userEmail != null && !userEmail.isEmpty()) {
			this.userEmail = userEmail;
			SharedPreferenceUtil.setSharedPreferencesString(mContext,
					"user_email", userEmail);
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		// The token setters store any value as given, including an empty one, and an empty token
		// makes isNull report true.
		this.token = token;
		SharedPreferenceUtil.setSharedPreferencesString(mContext,
				"user_token", token);
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		// A null login name is ignored, but an empty one is stored and makes canLogin false.
		if (loginName != null) {
			this.loginName = loginName;
			SharedPreferenceUtil.setSharedPreferencesString(mContext,
					"loginname", loginName);
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		SharedPreferenceUtil.setSharedPreferencesString(mContext,
				"user_accesstoken", accessToken);
	}

	public String getMutabletoken() {
		return mutabletoken;
	}

	public void setMutabletoken(String mutabletoken) {
		this.mutabletoken = mutabletoken;
		SharedPreferenceUtil.setSharedPreferencesString(mContext,
				"user_mutabletoken", mutabletoken);
	}
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
		SharedPreferenceUtil.setSharedPreferencesInt(mContext,
				"user_sex", sex);
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
		SharedPreferenceUtil.setSharedPreferencesString(mContext,
				"realname", realName);
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
		SharedPreferenceUtil.setSharedPreferencesString(mContext,
				"user_birthday", birthday);
	}
	
	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
		SharedPreferenceUtil.setSharedPreferencesString(mContext,
				"user_onlineurl", headPicture);
	}

	public boolean isPreTab1() {
		return preTab1;
	}

	public void setPreTab1(boolean preTab1) {
		this.preTab1 = preTab1;
	}

}
