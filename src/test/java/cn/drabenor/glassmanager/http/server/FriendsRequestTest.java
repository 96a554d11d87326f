/*
 * Drives the friend requests of the app's HTTP layer against a server that the base class starts
 * in seed state for each test. Each step is checked through the code the listener receives and
 * through the local FriendProvider store. One test has one account search for another and send it
 * a request, then logs in as the other account, reads its pending list and accepts. The other test
 * renames the first video friend, reads it back and deletes it. Each step takes a fresh Answer,
 * because await returns at once when the answered flag of a used Answer is already set.
 */
package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;

import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.http.server.gminterface.IFriendsRequest;
import cn.drabenor.glassmanager.models.Friend;

import java.util.List;

import org.junit.Test;

/** Jobs 20 and 21: video friends and friend requests. */
public class FriendsRequestTest extends HttpTestBase {

	/**
	 * Built once per test object from the shared MHttpService, so the same request object serves
	 * both logins within a test.
	 */
	private final IFriendsRequest friends = http.getVideoCallRequest();

	@Test
	public void searchRequestAndAccept() throws Exception {
		login("13800000001", "alice123");
		// Before the request the search reports WaitingForAdd. Afterwards the same account is
		// looked up by its phone login and must report WaitingForVerify.
		assertEquals(Friend.FriendState.WaitingForAdd, search("dave@example.com").getFriendState());
		Answer answer = new Answer();
		friends.requestToAdd(answer, search("dave@example.com").getUserId());
		answer.await(MSG_ADD_FRIENDS_SUCCESS);
		assertEquals(Friend.FriendState.WaitingForVerify, search("13800000004").getFriendState());

		// Switching the login makes the later calls act for the requested account, whose pending
		// list must hold the requester with id 1001.
		login("13800000004", "dave123");
		answer = new Answer();
		friends.getRequestList(answer);
		Friend alice = ((List<Friend>) answer.await(MSG_GET_REQUESTLIST_SUCCESS).value).get(0);
		assertEquals("1001", alice.getId());
		answer = new Answer();
		friends.acceptTheRequest(answer, alice.getContactId());
		answer.await(MSG_ACCEPT_FRIENDS_SUCCESS);

		answer = new Answer();
		friends.getVideoFriends(answer);
		answer.await(MSG_GET_FRIENDS_SUCCESS);
		// The name is read from the local store that getVideoFriends fills, not from the listener
		// value.
		assertEquals("Alice", FriendProvider.getInstance().getFriends("id = ?", new String[] { "1001" })
				.get(0).getDisplayName());
	}

	@Test
	public void friendIsRenamedAndDeleted() throws Exception {
		login("13800000001", "alice123");
		Answer answer = new Answer();
		friends.getVideoFriends(answer);
		Friend bob = ((List<Friend>) answer.await(MSG_GET_FRIENDS_SUCCESS).value).get(0);

		bob.setDisplayName("老同学");
		answer = new Answer();
		friends.updateFriendInfo(answer, bob);
		answer.await(MSG_UPDATE_FRIENDS_SUCCESS);
		answer = new Answer();
		friends.getFriendInfo(bob.getContactId(), answer);
		assertEquals("老同学", ((Friend) answer.await(MSG_GET_FRIEND_SUCCESS).value).getDisplayName());

		answer = new Answer();
		friends.deleteFriend(answer, bob);
		answer.await(MSG_DELETE_FRIENDS_SUCCESS);
		// The delete also clears the local store, and the next server list is empty too, so the
		// seed user had this single friend.
		assertEquals(0, FriendProvider.getInstance().getFriends(null, null).size());
		answer = new Answer();
		friends.getVideoFriends(answer);
		assertEquals(0, ((List<Friend>) answer.await(MSG_GET_FRIENDS_SUCCESS).value).size());
	}

	/**
	 * Returns the first match of a search and fails with an index error when the server finds
	 * none.
	 */
	private Friend search(String account) throws Exception {
		Answer answer = new Answer();
		friends.searchFriends(answer, account);
		return ((List<Friend>) answer.await(MSG_SEARCHFRIEND_SUCCESS).value).get(0);
	}
}
