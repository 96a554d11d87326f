/*
 * Holds one shared copy of the latest ROM update description and mirrors it in a
 * shared-preferences file. initUpdateInfo loads every field from that store and keeps the context.
 * Each setter changes its field and writes it straight back under its own key, using the kept
 * context, so initUpdateInfo must run before any setter. GMMqttUtil.parseROMUpdate fills it from
 * an MQTT message, and GMMqttCallback reads the display version to decide whether to send a
 * broadcast.
 */
package cn.drabenor.glassmanager.mqtt;

import android.content.Context;

import cn.drabenor.glassmanager.util.SharedPreferenceUtil;

public class GMMqttUpdateInfo {

	/**
	 * Built eagerly when the class loads and shared by every caller.
	 */
	private static GMMqttUpdateInfo instance = new GMMqttUpdateInfo();
	private String versionInfo;
	private String displayVersion;
	private String model;
	private String pkgDate;
	/**
	 * updateType and isNeeded are the two fields stored as ints; the others are strings.
	 */
	private int updateType;
	private int isNeeded;
	private String VersionDesc;
	private String hasnew;
	private Context mContext = null;
	
	public static GMMqttUpdateInfo getInstance() {
		return instance;
	}
	
	/**
	 * Must run before any setter, because each setter writes through the mContext kept here.
	 */
	public void initUpdateInfo(Context context) {
		mContext = context;
		versionInfo = SharedPreferenceUtil.getSharedPreferencesString("drabenor_myglass_update", 
				context, "update_version");
		displayVersion = SharedPreferenceUtil.getSharedPreferencesString("drabenor_myglass_update", 
				context, "update_display_version");
		model = SharedPreferenceUtil.getSharedPreferencesString("drabenor_myglass_update", 
				context, "update_model");
		pkgDate = SharedPreferenceUtil.getSharedPreferencesString("drabenor_myglass_update", 
				context, "update_pkgdate");
		updateType = SharedPreferenceUtil.getSharedPreferencesInt("drabenor_myglass_update", 
				context, "update_type");
		isNeeded = SharedPreferenceUtil.getSharedPreferencesInt("drabenor_myglass_update", 
				context, "update_isneed");
		VersionDesc = SharedPreferenceUtil.getSharedPreferencesString("drabenor_myglass_update", 
				context, "update_describe");
		hasnew = SharedPreferenceUtil.getSharedPreferencesString("drabenor_myglass_update", 
				context, "update_hasnew");
	}
	
	public String getVersionInfo() {
		return versionInfo;
	}
	/**
	 * The field is updated in memory first and then written under the "update_version" key. The
	 * other setters follow the same pattern with their own keys.
	 */
	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
		SharedPreferenceUtil.setSharedPreferencesString("drabenor_myglass_update", 
				mContext, "update_version", versionInfo);
	}
	public String getDisplayVersion() {
		return displayVersion;
	}
	public void setDisplayVersion(String displayVersion) {
		this.displayVersion = displayVersion;
		SharedPreferenceUtil.setSharedPreferencesString("drabenor_myglass_update", 
				mContext, "update_display_version", displayVersion);
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
		SharedPreferenceUtil.setSharedPreferencesString("drabenor_myglass_update", 
				mContext, "update_model", model);
	}
	public String getPkgDate() {
		return pkgDate;
	}
	public void setPkgDate(String pkgDate) {
		this.pkgDate = pkgDate;
		SharedPreferenceUtil.setSharedPreferencesString("drabenor_myglass_update", 
				mContext, "update_pkgdate", pkgDate);
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
		SharedPreferenceUtil.setSharedPreferencesInt("drabenor_myglass_update", 
				mContext, "update_type", updateType);
	}
	/**
	 * Returns the stored int as it is, not a boolean.
	 */
	public int isNeeded() {
		return isNeeded;
	}
	public void setNeeded(int isNeeded) {
		this.isNeeded = isNeeded;
		SharedPreferenceUtil.setSharedPreferencesInt("drabenor_myglass_update", 
				mContext, "update_isneed", isNeeded);
	}
	
	public String getVersionDesc() {
		return VersionDesc;
	}
	public void setVersionDesc(String versionDesc) {
		VersionDesc = versionDesc;
		SharedPreferenceUtil.setSharedPreferencesString("drabenor_myglass_update", 
				mContext, "update_describe", VersionDesc);
	}
	public String getHasnew() {
		return hasnew;
	}
	/**
	 * parseROMUpdate sets this to "yes" only after every other field of a message has been stored.
	 */
	public void setHasnew(String hasnew) {
		this.hasnew = hasnew;
		SharedPreferenceUtil.setSharedPreferencesString("drabenor_myglass_update", 
				mContext, "update_hasnew", hasnew);
	}
}
