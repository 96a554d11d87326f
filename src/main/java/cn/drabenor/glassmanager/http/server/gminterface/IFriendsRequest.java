package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.Friend;

/**
 * Friend and subscription calls. Most take only a listener, and the target is named by openId
 * where needed.
 */
public interface IFriendsRequest {

	/**
	 * 订阅
	 * 
	 * @param listener
	 */
	void getSubscribeIp(IResponseListener listener);

	/**
	 * 搜索会员
	 * 
	 * @param listener
	 * @param keyword
	 */
	void searchFriends(IResponseListener listener, String keyword);

	/**
	 * 好友请求列表
	 * 
	 * @param listener
	 */
	void getRequestList(IResponseListener listener);

	/**
	 * 添加好友
	 * 
	 * @param listener
	 */
	void requestToAdd(IResponseListener listener, String openId);

	/**
	 * 接受好友请求
	 * 
	 * @param listener
	 */
	void acceptTheRequest(IResponseListener listener, String openId);

	/**
	 * 获取好友列表
	 * 
	 * @param listener
	 */
	void getVideoFriends(IResponseListener listener);

	/**
	 * 获取好友信息
	 * 
	 * @param listener
	 */
	void getFriendInfo(String openId, IResponseListener listener);

	/**
	 * 修改好友信息
	 * 
	 * @param listener
	 */
	void updateFriendInfo(IResponseListener listener, Friend friend);

	/**
	 * 删除好友
	 * 
	 * @param listener
	 */
	void deleteFriend(IResponseListener listener, Friend friend);

	/**
	 * get the friend whose the glass is waiting to verify it's a uuid of friend
	 * 
	 * @param uuid
	 * @param listener
	 */
	void getWaitingVerify(String uuid, IResponseListener listener);

}
