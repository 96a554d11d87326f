package cn.drabenor.glassmanager.helper;

import cn.drabenor.glassmanager.models.AppStore;

/**
 * 浏览APP商店内的所有APP，包括已下载和为下载的
 * 
 */
public class GMAppStoreHelper {
	private static GMAppStoreHelper mInstance = new GMAppStoreHelper();
	private AppStore AllApp;
	private AppStore MineApp;

	public static GMAppStoreHelper getInstance() {
		return mInstance;
	}

	public AppStore getAllAppStore() {
		if (AllApp == null) {
			AllApp = new AppStore(AppStore.APPType.All);
		}
		return AllApp;
	}
	public AppStore getMineAppStore() {
		if (MineApp == null) {
			MineApp = new AppStore(AppStore.APPType.My);
		}
		return MineApp;
	}
}
