package cn.drabenor.glassmanager.http.server.gminterface;

/**
 * Http message package
 * 
 * 
 */
public interface HttpMessage {

	/**
	 * Result codes passed as resultCode to IResponseListener.onRequestResponse. All share the
	 * 0x0FE000xx prefix, and most requests have a SUCCESS/FAILED pair.
	 */
	int MSG_NETWORK_DISCONNECTED = 0x0FE00000;// 网络连接失败网络错误
	int MSG_NETWORK_START = 0x0FE00001;// 网络链接开始
	int MSG_ERROR_NOT_TOKEN = 0x0FE00002;// token为空
	int MSG_LOGIN_SUCCESS = 0x0FE00003;// 会员登陆成功
	int MSG_LOGIN_MOREDEVICE = 0x0FE00004;//多个智能眼镜
	int MSG_LOGIN_FAILED = 0x0FE00005;// 会员登陆失败
	int MSG_LOGIN_REFRESH_FAILED = 0x0FE00006;// 刷新会员信息失败
	int MSG_GETSMSVERIFY_SUCCESS = 0x0FE00007;// 获取短信验证码成功
	int MSG_GETSMSVERIFY_FAILED = 0x0FE00008;// 获取短信验证码失败
	int MSG_REGISTER_SUCCESS = 0x0FE00009;// 注册成功
	int MSG_REGISTER_FAILED = 0x0FE0000a;// 注册失败
	int MSG_GET_CONTACTS_SUCCESS = 0x0FE0000b;// 获取会员通讯录成功
	int MSG_GET_CONTACTS_FAILED = 0x0FE0000c;// 获取会员通讯录失败
	int MSG_ADD_CONTACTS_SUCCESS = 0x0FE0000d;// 添加会员通讯录成功
	int MSG_ADD_CONTACTS_FAILED = 0x0FE0000e;// 添加会员通讯录失败
	int MSG_UPDATE_CONTACTS_SUCCESS = 0x0FE0000f;// 更新会员通讯录成功
	int MSG_UPDATE_CONTACTS_FAILED = 0x0FE00010;// 更新会员通讯录失败
	int MSG_DELETE_CONTACTS_SUCCESS = 0x0FE00011;// 删除会员通讯录成功
	int MSG_DELETE_CONTACTS_FAILED = 0x0FE00012;// 删除会员通讯录失败
	int MSG_UPLOAD_TOKEN_SUCCESS = 0x0FE00013;// 上传token成功
	int MSG_UPLOAD_TOKEN_FAILED = 0x0FE00014;// 上传token失败
	int MSG_UPDATE_TOKEN_SUCCESS = 0x0FE00015;// 更新token
	int MSG_UPDATE_TOKEN_FAILED = 0x0FE00016;// 更新token失败
	int MSG_DELETE_TOKEN_SUCCESS = 0x0FE00017;// 删除token
	int MSG_DELETE_TOKEN_FAILED = 0x0FE00018;// 删除token失败
	int MSG_SYNCSMS_SUCCESS = 0x0FE00019;// 同步SMS成功
	int MSG_SYNCSMS_FAILED = 0x0FE0001A;// 同步SMS失败
	int MSG_GET_TOKEN_SUCCESS = 0x0FE0001B;// 获取token成功
	int MSG_GET_TOKEN_FAILD = 0x0FE0001C;// 获取token失败
	int MSG_UPDATEPWD_SUCCESS = 0x0FE0001D;// 修改密码成功
	int MSG_UPDATEPWD_FAILD = 0x0FE0001E;// 修改密码失败
	int MSG_GET_MEMBERINFO_SUCCESS = 0x0FE0001F;// 获取会员信息成功
	int MSG_GET_MEMBERINFO_FAILD = 0x0FE00020;// 获取会员信息失败
	int MSG_PUT_MEMBERINFO_SUCCESS = 0x0FE00021;// 修改会员信息成功
	int MSG_PUT_MEMBERINFO_FAILD = 0x0FE00022;// 修改会员信息失败
	int MSG_GET_NEWACCESSTOKEN_SUCCESS = 0x0FE00023;// 获取新的accessToken成功
	int MSG_GET_NEWACCESSTOKEN_FAILD = 0x0FE00024;// 获取新的accessToken失败
	int MSG_GET_DEVICELIST_SUCCESS = 0x0FE00025;// 获取设备列表成功
	int MSG_GET_DEVICELIST_FAILD = 0x0FE00026;// 获取设备列表失败
	int MSG_GET_DEVICELOCATION_SUCCESS = 0x0FE00027;// 获取设备定位成功
	int MSG_GET_DEVICELOCATION_FAILD = 0x0FE00028;// 获取设备定位失败
	int MSG_UPDATE_DEVICESTATE_SUCCESS = 0x0FE00029;// 修改遗失状态成功
	int MSG_UPDATE_DEVICESTATE_FAILED = 0x0FE0002a;// 修改遗失状态失败
	/**
	 * These two values come after 0x0FE0002b/2c, which are declared further down. Check the whole
	 * list before taking a new number.
	 */
	int MSG_GETSG_ACCESSTOKEN_SUCCESS = 0x0FE0002d;// 获取云访问令牌成功
	int MSG_GETSG_ACCESSTOKEN_FAILD = 0x0FE0002e;// 获取云访问令牌失败
	int MSG_RESET_ACCESSTOKEN_SUCCESS = 0x0FE0002b;// 初始化智能眼镜接口
	int MSG_RESET_ACCESSTOKEN_FAILD = 0x0FE0002c;// 初始化智能眼镜接口
	int MSG_UNBIND_GLASS_SUCCESS = 0x0FE0002f;// 解除绑定智能眼镜接口
	int MSG_UNBIND_GLASS_FAILED = 0x0FE00030;// 解除绑定智能眼镜接口
	int MSG_EXPERIENCE_SUCCESS = 0x0FE00031;// 体验码接口
	int MSG_EXPERIENCE_FAILED = 0x0FE00032;// 体验码接口
	int MSG_WIFI_DISCONNECTED = 0x0FE00055;// Wifi断开接口
	int MSG_WIFI_UNNORMAL = 0x0FE00033;// Wifi异常接口
	int MSG_WIFI_NORMAL = 0x0FE00034;// Wifi正常接口
	int MSG_STARTMQTT_DELAYED = 0x0FE00035;// 启动服务延时
	int MSG_GETSUBSCRIBE_SUCCESS = 0x0FE00036;// 获取订阅ip接口
	int MSG_GETSUBSCRIBE_FAILED = 0x0FE00037;// 获取订阅ip接口
	
	int MSG_SEARCHFRIEND_SUCCESS = 0x0FE00038;// 搜索会员接口
	int MSG_SEARCHFRIEND_FAILED = 0x0FE00039;// 搜索会员接口
	int MSG_GET_REQUESTLIST_SUCCESS = 0x0FE0003a;// 好友请求列表接口
	int MSG_GET_REQUESTLIST_FAILED = 0x0FE0003b;// 好友请求列表接口
	int MSG_ADD_FRIENDS_SUCCESS = 0x0FE0003c;// 添加好友列表接口
	int MSG_ADD_FRIENDS_FAILED = 0x0FE0003d;// 添加好友列表接口
	int MSG_ACCEPT_FRIENDS_SUCCESS = 0x0FE0003e;// 接受好友请求接口
	int MSG_ACCEPT_FRIENDS_FAILED = 0x0FE0003f;// 接受好友请求接口
	int MSG_GET_FRIENDS_SUCCESS = 0x0FE00040;// 获取好友列表接口
	int MSG_GET_FRIENDS_FAILED = 0x0FE00041;// 获取好友列表接口
	int MSG_GET_FRIEND_SUCCESS = 0x0FE00042;// 获取好友接口
	int MSG_GET_FRIEND_FAILED = 0x0FE00043;// 获取好友接口
	int MSG_UPDATE_FRIENDS_SUCCESS = 0x0FE00044;// 更新好友接口
	int MSG_UPDATE_FRIENDS_FAILED = 0x0FE00045;// 更新好友接口
	int MSG_DELETE_FRIENDS_SUCCESS = 0x0FE00046;// 删除好友接口
	int MSG_DELETE_FRIENDS_FAILED = 0x0FE00047;// 删除好友接口
	int MSG_GETRECORDS_SUCCESS = 0x0FE00048;// 获取视频记录接口
	int MSG_GETRECORDS_FAILED = 0x0FE00049;// 获取视频记录接口
	int MSG_DELRECORDS_SUCCESS = 0x0FE0004a;// 删除视频记录接口
	int MSG_DELRECORDS_FAILED = 0x0FE0004b;// 删除视频记录接口
	
	// App Store
	int MSG_GET_APPSTORE_SUCCESS = 0x0FE0004c;// 应用市场接口
	/**
	 * FAILED uses 0x0FE0004e and EMPTY uses 0x0FE0004d, so their numbers are not in declaration
	 * order.
	 */
	int MSG_GET_APPSTORE_FAILED = 0x0FE0004e;// 应用市场接口
	int MSG_GET_APPSTORE_EMPTY = 0x0FE0004d;// 应用市场接口
	int MSG_SET_APPINSTALLSTATUS_SUCCESS = 0x0FE0004f;// 设置app安装状态接口
	int MSG_SET_APPINSTALLSTATUS_FAILED = 0x0FE00050;// 设置app安装状态接口
	int MSG_GET_APPDETAIL_SUCCESS = 0x0FE00051;// 获取app详细信息接口
	int MSG_GET_APPDETAIL_FAILED = 0x0FE00052;// 获取app详细信息接口
	int MSG_GET_APPINSTALLSTATS_SUCCESS = 0x0FE00053;// 获取app安装状态接口
	int MSG_GET_APPINSTALLSTATS_FAILED = 0x0FE00054;// 获取app安装状态接口
}
