/*
 * Non-instantiable holder of header names, header values and endpoint URL strings. The four base
 * addresses (Host, mqttConnectUrl, devHost, videoCall) can each be overridden by a JVM system
 * property of the same name, read once at class initialization. Every endpoint is a base
 * concatenated with a path. Because the endpoints are final and computed at initialization,
 * reassigning a base field afterwards does not change them.
 */
package cn.drabenor.glassmanager.http.request;

public class GMHttpUrl {

	/**
	 * Private constructor prevents instantiation.
	 */
	private GMHttpUrl() {

	}

	// ---------------defined value-----------------------------
	public static final String Authorization = "Authorization";
	/**
	 * Header name whose value is CipherVersionVal.
	 */
	public static final String CipherVersion = "CipherVersion";

	// 密文版本V1
	public static final String CipherVersionVal = "cipherV1";

	/**
	 * Each holds a whole header line, name and value joined by a colon, not the value alone.
	 */
	public static final String ContentType_bmp = "Content-Type:image/bmp";
	public static final String ContentType_png = "Content-Type:image/png";

	// ---------------url define-----------------------------

	public static String Host = System.getProperty("Host", "http://app-server.example:5581/glass/");	
	/**
	 * Not combined with any path in this class.
	 */
	public static String mqttConnectUrl = System.getProperty("mqttConnectUrl", "tcp://app-server.example:5583");
	public static String devHost = System.getProperty("devHost", "http://203.0.113.38:5597/");
	public static String videoCall = System.getProperty("videoCall", "http://app-server.example:5582/videocall/");
	/**
	 * Static initializers run in textual order, so each base must stay above the lines that use
	 * it.
	 */
	public static String videoCallSubUrl = videoCall + "gettopic";	
	public static String introduceUrl = Host + "web/glassactivation.mp4" ;
	public static String agreementUrl = Host + "web/agreement.html" ;
	/**
	 * A fixed address not built from Host, so overriding Host does not affect it.
	 */
	public static String registerUrl = "http://www.vendor-site.example/user/register/glassRegister";
	
	// register
	public final static String serverUSERUrl = Host + "user";
	/**
	 * Paths carry no leading slash and rely on Host ending in "/". An override such as -DHost=X
	 * therefore needs a trailing slash, giving X followed by user/get_temp_account.
	 */
	public final static String serverExperience = Host + "user/get_temp_account";	
	public final static String serverUSERAddUrl = Host + "user/add";
	public final static String serverContactUrl = Host + "contact/v1";
	public final static String serverContactlist = Host + "contact";
	public final static String serverUserToken = Host + "useraccesstoken";
	public final static String serverUserInfo = Host + "user/infoToGlass";
	public final static String serverUpdateUser = Host + "user/moduserinfo";
	

	public final static String mgGetToken = Host + "device/token";
	public final static String mgListdevice = Host + "device/listdevice";
	public final static String mgModifyBindingState = Host
			+ "device/modifybindingstate";

	// login
	public final static String serverLogin = Host + "user/login";
	public final static String checkNetworkConnection = Host+"net/check";

	// search friend
	public final static String getlocation = Host +"location/";
	public final static String searchFriend = Host + "friends/search/";
	/**
	 * Ends in a slash, unlike getFriendRequest below, which uses the same friends/apply path
	 * without one.
	 */
	public final static String addFriends = Host + "friends/apply/";
	public final static String acceptFriends =Host + "friends/accept/";
	public final static String getFriendRequest =Host + "friends/apply";
	public final static String getVideoFriends =Host + "friends/frd/";
	
	// detail http url of video call
	public final static String applyUrl = videoCall + "apply";
	public final static String acceptUrl = videoCall + "accept";
	public final static String rejectUrl = videoCall + "reject";
	public final static String busylineUrl = videoCall + "busyline";
	public final static String terminateUrl = videoCall + "terminate";
	
	// 获取视频通话的历史记录
	public final static String videoCallRecord = videoCall + "vcrecord/recordhis";
	// 获取所有app应用列表
	public final static String developList = devHost + "glass/v1/appstore/getAppList/v0_1";
	//上传已安装应用列表
	public final static String developMineList = devHost + "glass/v1/appstore/userApps/v0_1";
	// 获取app应用详情
	public final static String devAppDetail = devHost + "glass/v1/appstore/getAppDetail/";
	// 获取不同应用的安装状态
	public final static String devAppInstallStatus = devHost+ "glass/v1/appstore/userAppsGlass/v0_1";
	// 上传应用的安装状态
	public final static String devUploadAppInstallStatus = devHost + "glass/v1/appstore/userApps/v0_1";
	
}
