/*
 * Hands out two AppStore objects, one of type All and one of type My, each created on first
 * request and returned unchanged afterwards.
 */
package cn.drabenor.glassmanager.helper;

import cn.drabenor.glassmanager.models.AppStore;

/**
 * 浏览APP商店内的所有APP，包括已下载和为下载的
 * 
 */
public class GMAppStoreHelper {
	private static GMAppStoreHelper mInstance = new GMAppStoreHelper();
	private AppStore mAllApp;
	private AppStore mMineApp;

	public static GMAppStoreHelper getInstance() {
		return mInstance;
	}

	public AppStore getAllAppStore() {
		if (mAllApp == null) {
			mAllApp = new AppStore(AppStore.APPType.All);
		}
		return mAllApp;
	}
	public AppStore getMineAppStore() {
		if (mMineApp == null) {
			mMineApp = new AppStore(AppStore.APPType.My);
		}
		return mMineApp;
	}
}
