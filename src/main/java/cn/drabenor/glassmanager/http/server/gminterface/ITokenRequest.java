package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.PlatformToken;

/**
 * Calls that upload, list, update and delete platform tokens, here called sensitive data. The
 * hasContent flag of the upload and update calls says whether the access token is sent.
 */
public interface ITokenRequest {

	/**
	 * 上传敏感数据
	 *
	 * @param listener
	 * @param token
	 * @param hasContent
	 */
	void uploadToken(IResponseListener listener, PlatformToken token, boolean hasContent);

	/**
	 * Lists the stored tokens. The result comes back through the listener.
	 */
	void getTokens(IResponseListener listener);

	/**
	 * 更新敏感数据
	 *
	 * @param listener
	 * @param token
	 * @param id
	 */
	void updateToken(IResponseListener listener, PlatformToken token, String id, boolean hasContent);

	/**
	 * 删除敏感数据
	 *
	 * @param listener
	 * @param id
	 */
	void deleteToken(IResponseListener listener, String id);

}
