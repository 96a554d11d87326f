/*
 * Public string fields with no accessors or checks; BindPlatformActivity keeps the Access_token
 * and Id of a success reply in the preferences.
 */
package cn.drabenor.glassmanager.models;

/**
 * 服务器保存的一条第三方平台令牌记录。字段名与服务器 JSON 的键相同；Id 是记录的 id，
 * 用于更新和删除令牌。
 */
public class TokenInfo {
	public String Id;
	public String Userid;
	public String Openid;
	public String Access_token;
	public String Tokentype;
	public String Appname;
	public String Created;
	public String Expires_in;
	public String Expires_time;
	public String Username;
	public String Userpwd;
}
