/*
 * Represents one store app and fills it from either of two server JSON shapes. initApps reads a
 * listing entry with its icon URLs and the install state on each device. initApp reads a detail
 * response split into appInfo and appNative, adding screenshots, labels, an update time, an author
 * and an MD5. Both write through the setters, so fields a shape lacks keep their earlier values or
 * the defaults set at construction.
 */
package cn.drabenor.glassmanager.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用实体类
 */
public class Apps implements Serializable {
	private String appId;
	private String appName = "";
	private String appIcon = "";
	private AppIconUrls appIconUrls;
	private String appUrl;
	private String appMD5 = "";
	private String appShortIntro;
	private String appIntroduction = "";
	/**
	 * These start null, but the constructor replaces them with an empty list, array and list, so a
	 * new Apps returns empty containers rather than null.
	 */
	private ArrayList<String> list_appScrShot = null;
	private String[] list_labels = null;
	private String pkgName;
	private String permission = "";
	private String version;
	private int versionCode;
	private String updateTime;
	private String auther;
	private boolean isNeedUpdate;
	private ArrayList<SmartGlass> list_devstatus = null;

	/**
	 * Neither init method sets appType, so it stays null until setAppType is called.
	 */
	private AppStore.APPType appType;

	private int appAdapterType;
	private int drawid;

	public Apps() {
		list_appScrShot = new ArrayList<String>();
		list_labels = new String[] {};
		list_devstatus = new ArrayList<SmartGlass>();
	}

	/**
	 * Holds the four strings read from iconUrls in initApps. As a non-static inner class, each
	 * instance keeps a reference to the Apps that created it.
	 */
	public class AppIconUrls implements Serializable {
		public String icon150;
		public String icon80;
		public String icon50;
		public String icon18;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getAppAdapterType() {
		return appAdapterType;
	}

	public void setAppAdapterType(int appAdapterType) {
		this.appAdapterType = appAdapterType;
	}

	public String getAppMD5() {
		return appMD5;
	}

	public void setAppMD5(String appMD5) {
		this.appMD5 = appMD5;
	}

	public int getDrawid() {
		return drawid;
	}

	public void setDrawid(int drawid) {
		this.drawid = drawid;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public AppStore.APPType getAppType() {
		return appType;
	}

	public void setAppType(AppStore.APPType appType) {
		this.appType = appType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public AppIconUrls getAppIconUrls() {
		return appIconUrls;
	}

	public void setAppIconUrls(AppIconUrls appIconUrls) {
		this.appIconUrls = appIconUrls;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getAppShortIntro() {
		return appShortIntro;
	}

	public void setAppShortIntro(String appShortIntro) {
		this.appShortIntro = appShortIntro;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public String getAppIntroduction() {
		return appIntroduction;
	}

	public void setAppIntroduction(String appIntroduction) {
		this.appIntroduction = appIntroduction;
	}

	public ArrayList<String> getList_appScrShot() {
		return list_appScrShot;
	}

	public void setList_appScrShot(ArrayList<String> list_appScrShot) {
		this.list_appScrShot = list_appScrShot;
	}

	public ArrayList<SmartGlass> getList_devstatus() {
		return list_devstatus;
	}

	public void setList_devstatus(ArrayList<SmartGlass> list_devstatus) {
		this.list_devstatus = list_devstatus;
	}

	public String[] getList_labels() {
		return list_labels;
	}

	public void setList_labels(String[] list_labels) {
		this.list_labels = list_labels;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getAuther() {
		return auther;
	}

	public void setAuther(String auther) {
		this.auther = auther;
	}

	// 初始化Apps对象，入参JSON对象是应用列表中的一项数据
	public void initApps(JSONObject json) throws JSONException {
		// The org.json getters throw JSONException on a missing key or wrong type. Fields set
		// before that point keep their new values, so a failed call leaves the object partly
		// filled.
		try {
			Log.i("AppStore", json.toString());
			setAppId(json.getString("appId"));
			setAppName(json.getString("appName"));
			setAppIcon(json.getString("appIcon"));
			AppIconUrls urls = new AppIconUrls();
			// iconUrls must be an object holding all four keys, or the call fails before the
			// devices are read.
			JSONObject jsonUrls = json.getJSONObject("iconUrls");
			urls.icon150 = jsonUrls.getString("icon150");
			urls.icon80 = jsonUrls.getString("icon80");
			urls.icon50 = jsonUrls.getString("icon50");
			urls.icon18 = jsonUrls.getString("icon18");
			setAppIconUrls(urls);

			JSONArray jsonGlass = json.getJSONArray("devices");
			ArrayList<SmartGlass> list_sglass = new ArrayList<SmartGlass>();
			// Each devices entry becomes one SmartGlass. The built list replaces the old one, so
			// an empty array leaves an empty list.
			for (int i = 0; i < jsonGlass.length(); i++) {
				SmartGlass glass = new SmartGlass();
				JSONObject jglass = jsonGlass.getJSONObject(i);
				glass.setModel(jglass.getString("model"));
				glass.setSerialNo(jglass.getString("serialNo"));
				String status = jglass.getString("status");
				// Only the texts close and open set the installed flag. Any other status leaves
				// the new SmartGlass at its default, and the device is still added.
				if (status.equals("close")) {
					glass.setInstalled(false);
				} else if (status.equals("open")) {
					glass.setInstalled(true);
				}
				list_sglass.add(glass);
			}

			setList_devstatus(list_sglass);
			setAppShortIntro(json.getString("brief"));
			// isNeedUpdate must be a JSON boolean or a true or false string that org.json accepts
			// as one.
			setNeedUpdate(json.getBoolean("isNeedUpdate"));

			setPkgName(json.getString("pkgName"));
			setVersion(json.getString("versionName"));
			setVersionCode(json.getInt("versionCode"));
			setAppUrl(json.getString("downUrl"));
		} catch (Exception e) {
			// getMessage can be null, which Log.e does not accept as a message, so the whole
			// exception is logged; the caller learns of the failure.
			android.util.Log.e("AppStore", e.toString());
			throw e;
		}
	}

	// 初始化Apps对象，入参JSON对象包含应用详情（appInfo）和安装包信息（appNative）
	public void initApp(JSONObject json) throws JSONException {
		// Both appInfo and appNative must be present. A missing one throws JSONException, and
		// setters that already ran keep their values.
		JSONObject info = json.getJSONObject("appInfo");
		setAppId(info.getString("appId"));
		setAppName(info.getString("appName"));
		setAppIcon(info.getString("appIcon"));
		setAppIntroduction(info.getString("description"));
		setAppShortIntro(info.getString("brief"));
		JSONArray jarray = info.getJSONArray("imgs");
		// A new list is built instead of appending to the old one, so calling initApp twice does
		// not repeat screenshots.
		list_appScrShot = new ArrayList<String>();
		for (int i = 0; i < jarray.length(); i++) {
			list_appScrShot.add(jarray.getString(i));
		}
		setList_appScrShot(list_appScrShot);
		// Labels are split on single spaces, so a b gives two labels, while two spaces in a row
		// leave an empty label between them.
		setList_labels(info.getString("categoryTag").split(" "));
		setUpdateTime(info.getString("updated"));
		setAuther(info.getString("devName"));

		JSONObject appNative = json.getJSONObject("appNative");
		setPkgName(appNative.getString("pkgName"));
		setVersion(appNative.getString("versionName"));
		setVersionCode(appNative.getInt("versionCode"));
		setAppUrl(appNative.getString("downUrl"));
		// md5 is read only here; initApps leaves appMD5 as it was.
		setAppMD5(appNative.getString("md5"));
	}
}
