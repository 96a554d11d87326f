/*
 * Keeps an in-memory list of friends loaded from FriendProvider and applies the provider's insert,
 * update and delete callbacks to it, then asks every registered FriendUpdateObserver to reload. It
 * also asks MHttpService for the list of pending friend requests and passes its size to every
 * FriendVerifyListener. initFriends fills the list; before it runs the list is empty.
 */
package cn.drabenor.glassmanager.helper;

import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.dataprovider.GMDBObserver;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;

import java.util.ArrayList;

/**
 * 好友信息处理，实时刷新更新
 * 
 */
public class FriendsHelper {
	private ArrayList<Friend> list_friends = new ArrayList<Friend>();
	private ArrayList<FriendUpdateObserver> list_observer = new ArrayList<FriendUpdateObserver>();
	private ArrayList<FriendVerifyListener> friendVerify = new ArrayList<FriendVerifyListener>();
	private static FriendsHelper mInstance = new FriendsHelper();

	public static FriendsHelper getInstance() {
		return mInstance;
	}

	public void initFriends() {
		// Replaces the list object, so a reference obtained earlier from getListFriends keeps the
		// old contents.
		list_friends = FriendProvider.getInstance().getFriends(null, null);
	}

	/**
	 * 返回用于呈现当前好友信息的List
	 */
	public ArrayList<Friend> getListFriends() {
		return list_friends;
	}

	/**
	 * 注册监听，当好友信息发生改变时能实时呈现在UI上
	 * 
	 * @param observer
	 */
	public void registerUpdateObserver(FriendUpdateObserver observer) {
		if (!list_observer.contains(observer)) {
			list_observer.add(observer);
		}
		// The provider observer is registered on every call, not only the first.
		FriendProvider.getInstance().registerObserver(mFriendObserver);
	}

	public void unregisterUpdateObserver(FriendUpdateObserver observer) {
		list_observer.remove(observer);
		FriendProvider.getInstance().unregisterObserver(mFriendObserver);
	}

	/**
	 * 更新该helper中Friends列表，并实时刷新
	 */
	private GMDBObserver mFriendObserver = new GMDBObserver() {

		// Matches by contactId and replaces the first match; an unknown contact changes nothing
		// and triggers no reload.
		@Override
		public void onUpdated(Object obj) {
			int length = list_friends.size();
			for (int i = 0; i < length; i++) {
				if (list_friends.get(i).getContactId()
						.equals(((Friend) obj).getContactId())) {
					list_friends.set(i, (Friend) obj);
					reloadFriends();
					break;
				}
			}

		}

		@Override
		public void onInserted(Object obj) {
			// Presence is decided by Friend's equals, not by contactId.
			if (!list_friends.contains(obj)) {
				list_friends.add((Friend) obj);
				reloadFriends();
			}
		}

		@Override
		public void onDeleted(Object obj) {
			Friend delFriend = (Friend) obj;
			for (Friend friend : list_friends) {
				if (friend.getContactId().equals(delFriend.getContactId())) {
					// Breaking right after the removal stops the for-each loop from advancing over
					// the changed list, which would throw ConcurrentModificationException.
					list_friends.remove(friend);
					reloadFriends();
					break;
				}
			}
		}

	};

	private void reloadFriends() {
		for (FriendUpdateObserver observer : list_observer) {
			observer.onReload();
		}
	}

	public interface FriendUpdateObserver {
		public void onReload();
	}

	public void registerFriendVerifyListener(FriendVerifyListener verifyListener) {
		if (!friendVerify.contains(verifyListener))
			friendVerify.add(verifyListener);
		// Each registration fetches the pending-request list so the new listener receives a count.
		MHttpService.getInstance().getVideoCallRequest()
				.getRequestList(new RequestNumberListener());
	}

	public void unregisterFriendVerifyListener(
			FriendVerifyListener verifyListener) {
		friendVerify.remove(verifyListener);
	}

	public void onWaitingForVerify(Friend friend) {
		MHttpService.getInstance().getVideoCallRequest()
				.getRequestList(new RequestNumberListener());
		for (FriendVerifyListener listener : friendVerify) {
			listener.onWaitingForVerify(friend);
		}
	}

	private class RequestNumberListener implements IResponseListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onRequestResponse(int resultCode, Object result) {
			switch (resultCode) {
			// Only this result code is handled; any other code leaves the listeners' counts
			// unchanged.
			case 0x0FE0003A:
				@SuppressWarnings("unchecked")
				ArrayList<Friend> friends = (ArrayList<Friend>) result;
				int number;
				// A null or empty list gives 0; three pending requests send 3 to every verify
				// listener.
				if (friends == null || friends.size() == 0)
					number = 0;
				else
					number = friends.size();
				for (FriendVerifyListener listener : friendVerify) {
					listener.setVerifyNum(number);
				}
				break;
			default:
				break;
			}

		}
	}

	public interface FriendVerifyListener {
		void onWaitingForVerify(Friend friend);

		void setVerifyNum(int number);
	}
}
