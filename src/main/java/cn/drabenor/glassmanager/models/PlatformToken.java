/*
 * Shared holder for one platform token at a time: setting appname, access_token or tokenType
 * overwrites the previous value, and init resets all three to "".
 */
package cn.drabenor.glassmanager.models;

import android.content.Context;

/**
 * 第三方平台（百度、新浪）登录得到的令牌，上传到服务器时使用。
 */
public class PlatformToken {

	/**
	 * Created at class load, so getInstance works before init and the fields already read "".
	 */
	private static PlatformToken instance = new PlatformToken();

	private String appname = "";
	private String access_token = "";
	private String tokenType = "";

	public static PlatformToken getInstance() {
		return instance;
	}

	/**
	 * 启动时调用：还没有登录任何平台，令牌置空。
	 */
	public void init(Context context) {
		appname = "";
		access_token = "";
		tokenType = "";
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
