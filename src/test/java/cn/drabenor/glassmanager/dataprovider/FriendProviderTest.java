package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;

import cn.drabenor.glassmanager.models.Friend;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Video friends kept by contactId (the friendship record) and found by id (the friend's user id,
 * which incoming calls and call records carry).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendProviderTest {

	private FriendProvider provider;

	@Before
	public void setUp() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier tests'
		// rows (its init opens one only once), and the provider keeps the handle it was built with:
		// fresh ones for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
		provider = new FriendProvider();
		// Puts this provider, built on the fresh database, in the singleton field, so nothing goes
		// on using an instance that holds the old handle.
		ReflectionHelpers.setStaticField(FriendProvider.class, "mInstance", provider);
		// Every test starts with one friend: contactId c1, user id 1002, named Bob.
		provider.insertFriend(friend("c1", "1002", "Bob"));
	}

	private static Friend friend(String contactId, String userId, String name) {
		Friend friend = new Friend();
		friend.setContactId(contactId);
		friend.setId(userId);
		friend.setDisplayName(name);
		friend.setImageUrl("http://server/img/" + userId + ".png");
		return friend;
	}

	@Test
	public void callerIsFoundByUserId() {
		// The selection is on the user id, not the contactId: 1002 finds the row stored under c1.
		ArrayList<Friend> found = provider.getFriends("id = ?", new String[] { "1002" });
		assertEquals(1, found.size());
		assertEquals("Bob", found.get(0).getDisplayName());
		assertEquals("c1", found.get(0).getContactId());
	}

	@Test
	public void sameContactIdRenamesTheFriend() {
		Friend changed = friend("c1", "1002", "Bobby");
		changed.setSource("glass");
		changed.setKind("family");
		changed.setPriority(2);
		// Same contactId c1 as the row from setUp: the insert replaces that row rather than adding
		// one, and carries the source, kind and priority over too.
		provider.insertFriend(changed);
		ArrayList<Friend> all = provider.getFriends(null, null);
		assertEquals(1, all.size());
		assertEquals("Bobby", all.get(0).getDisplayName());
		assertEquals("glass", all.get(0).getSource());
		assertEquals("family", all.get(0).getKind());
		assertEquals(2, all.get(0).getPriority());
	}

	@Test
	public void deletedFriendIsGone() {
		provider.deleteFriend(friend("c1", "1002", "Bob"));
		// After the delete no friend is left at all.
		assertEquals(0, provider.getFriends(null, null).size());
	}
}
