package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;

/**
 * Member account calls. Outcomes arrive as HttpMessage codes through the listener.
 */
public interface IMemberRequest {

	/**
	 * 登录
	 * 
	 * @param listener
	 * @param member
	 */
	void Login(IResponseListener listener, GMMember member);
	
	/**
	 * 刷新token
	 * 
	 * @param listener
	 * @param member
	 */
	void getNewToken(IResponseListener listener, GMMember member);
	
	/**
	 * 获取短信验证码
	 * 
	 * @param listener
	 * @param phone
	 */
	void getIdentifyingCode(IResponseListener listener, String phone);
	
	/**
	 * 注册
	 * 
	 * @param listener
	 * @param member
	 * @param code
	 */
	void Register(IResponseListener listener, GMMember member, String code);
	
	/**
	 * 修改密码
	 * 
	 * @param listener
	 * @param newPassWord
	 * @param oldPassWord
	 */
	void updatePwd(IResponseListener listener, String newPassWord, String oldPassWord);
	
	/**
	 * Fetches the member's information. The result comes back through the listener.
	 */
	void getMemberInfo(IResponseListener listener, GMMember member);
	
	/**
	 * Sends changed member information to the server.
	 */
	void putMemberInfo(IResponseListener listener, GMMember member);

	/**
	 * 获取accessToken
	 */
	void getAccessToken(IResponseListener listener, SmartGlass glass);
	
	/**
	 * 体验码
	 */
	void Experience(IResponseListener listener, GMMember member);

}
