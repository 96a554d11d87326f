/*
 * Requests the app store list for an AppStore query and reports the outcome through an
 * IResponseListener.
 */
package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.AppStore;

public interface IAppStoreRequest {

	/**
	 * 获取应用列表
	 * 
	 * @param listener
	 * @param appStore
	 */
	void getAppStoreList(IResponseListener listener, AppStore appStore);

}
