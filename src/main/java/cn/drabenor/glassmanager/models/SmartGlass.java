/*
 * Holds one glass's details as plain fields, with strings starting as "" and flags as false, plus
 * getters and setters that do no checks. The static instance is the single shared record for the
 * connected glass, and init() puts it back to that empty state in place. Rows in lists are
 * separate objects. The class and its inner GlassLocation are Serializable so they can travel in
 * an Intent. Because GlassLocation is an inner class, each one is made through an outer
 * SmartGlass, and serializing it writes that outer object too.
 */
package cn.drabenor.glassmanager.models;

import java.io.Serializable;

/**
 * 智能眼镜。getInstance() 是当前通过蓝牙连接的眼镜（Wi-Fi 状态、蓝牙名称、存储空间、序列号、版本）；
 * new SmartGlass() 用于设备表、服务器设备列表和应用商店中的一行。两者互不共享数据。
 */
public class SmartGlass implements Serializable {

	/**
	 * Created when the class loads and never replaced; init() clears its fields instead, so every
	 * caller of getInstance() sees the same object before and after a reset.
	 */
	private static SmartGlass instance = new SmartGlass();

	private String serialNo = "";
	private String model = "";
	private String accessToken = "";
	private String availableSpace = "";
	private String systemVersion = "";
	private String hardwareVersion = "";
	private String activeTime = "";
	/**
	 * The only field that init() sets to null rather than an empty value, so readers of
	 * getLocation() must allow for null.
	 */
	private GlassLocation location;
	private boolean installed = false;
	private boolean wifiConnected = false;
	private String wifiSSID = "";
	private String btDeviceName = "";

	public static SmartGlass getInstance() {
		return instance;
	}

	/**
	 * 启动时调用：还没有连接眼镜，所有信息置空，字符串为 ""，不为 null。
	 */
	public void init() {
		// Each value here mirrors its field initializer; a new field needs a matching line here or
		// its old value stays after init().
		serialNo = "";
		model = "";
		accessToken = "";
		availableSpace = "";
		systemVersion = "";
		hardwareVersion = "";
		activeTime = "";
		location = null;
		installed = false;
		wifiConnected = false;
		wifiSSID = "";
		btDeviceName = "";
	}

	/**
	 * 眼镜的位置（服务器返回的经纬度），作为 Intent 的 "GPS" 参数传给 GlassGPSActivity。
	 */
	public class GlassLocation implements Serializable {
		private double latitude;
		private double longtitude;

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongtitude() {
			return longtitude;
		}

		public void setLongtitude(double longtitude) {
			this.longtitude = longtitude;
		}
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAvailableSpace() {
		return availableSpace;
	}

	public void setAvailableSpace(String availableSpace) {
		this.availableSpace = availableSpace;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public GlassLocation getLocation() {
		return location;
	}

	public void setLocation(GlassLocation location) {
		this.location = location;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isWifiConnected() {
		return wifiConnected;
	}

	public void setWifiConnected(boolean wifiConnected) {
		this.wifiConnected = wifiConnected;
	}

	public String getWifiSSID() {
		return wifiSSID;
	}

	public void setWifiSSID(String wifiSSID) {
		this.wifiSSID = wifiSSID;
	}

	public String getBtDeviceName() {
		return btDeviceName;
	}

	public void setBtDeviceName(String btDeviceName) {
		this.btDeviceName = btDeviceName;
	}
}
