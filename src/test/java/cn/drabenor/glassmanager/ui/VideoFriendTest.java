/*
 * Tests the video friends list against the server. The rename dialog refuses a blank name and then
 * sends a new one, and deleting the friend empties the list. A screen taken through its full
 * lifecycle must also unregister its list from the friend store.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.widget.listview.VideoFriendsListView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the video friends screen lists Alice's friends, renames one, deletes one. */
public class VideoFriendTest extends FriendScreensBase {

	@Test
	public void listsRenamesAndDeletesAFriend() throws Exception {
		final VideoFriendActivity screen = openVideoFriends();
		final ListView list = (ListView) screen.findViewById(R.id.listview_videofriends);

		row(list, R.id.txt_friend_name, "Bob").findViewById(R.id.txt_modify_remark).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.edit_name);
		// A single space counts as empty, so the dialog stays open and shows the empty-name toast.
		name.setText(" ");
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertEquals(screen.getString(R.string.msg_error_empty_remarkname), ShadowToast.getTextOfLatestToast());
		name.setText("Bobby");
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertFalse(dialog.isShowing());
		row(list, R.id.txt_friend_name, "Bobby");
		// The rename is checked on the server too, as the first friend's displayName.
		assertEquals("Bobby", new JSONArray(asAlice("GET", HOST + "friends/frd/", null)).getJSONObject(0)
				.getString("displayName"));

		row(list, R.id.txt_friend_name, "Bobby").findViewById(R.id.txt_delete_videofriend).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertFalse(dialog.isShowing());
		// The deletion completes asynchronously; the tip layout being shown means the list has
		// become empty.
		waitUntil("the empty list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.layout_tip).isShown();
			}
		});
		assertEquals(0, new JSONArray(asAlice("GET", HOST + "friends/frd/", null)).length());

		// the screen opened and closed again leaves no list observing the friend store
		long observers = listObservers();
		Robolectric.buildActivity(VideoFriendActivity.class).setup().pause().stop().destroy();
		assertEquals(observers, listObservers());
	}

	/**
	 * Counts observers whose class name starts with VideoFriendsListView's, which also takes in
	 * its nested and anonymous classes. The count before and after a created and destroyed screen
	 * must match.
	 */
	private static long listObservers() {
		return FriendProvider.getInstance().mDbObserver.stream()
				.filter(o -> o.getClass().getName().startsWith(VideoFriendsListView.class.getName())).count();
	}
}
