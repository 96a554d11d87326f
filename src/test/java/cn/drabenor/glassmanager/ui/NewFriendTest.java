/*
 * Walks the new-friends screen opened from the video friends list. It searches by phone number,
 * sends a request, accepts a seeded request, then refreshes with no network. The server side is
 * checked by calling it directly, logging in as the other user to get his token. List rows are
 * found by their name text.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.mqtt.PushTestBase;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Job 21: new friends. Alice finds Dave by his phone number and asks him, then accepts Carol's
 * request (from the seed), with Dave's listed below it.
 */
public class NewFriendTest extends FriendScreensBase {

	@Test
	public void searchesRequestsListsAndAccepts() throws Exception {
		VideoFriendActivity friends = openVideoFriends();
		friends.findViewById(R.id.rl_newfriend).performClick();
		NewFriendActivity screen = nextScreen(friends, NewFriendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listview_newfriend);
		View carol = row(list, R.id.txt_friend_name, "Carol");
		assertEquals(View.VISIBLE, carol.findViewById(R.id.btn_accept).getVisibility());

		EditText search = (EditText) screen.findViewById(R.id.edttxt_search);
		search.setText("13800000004");
		// Follows the same path as the keyboard's search key; the result row is then found by the
		// number shown as its name.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final View dave = row(list, R.id.txt_friend_name, "13800000004");
		dave.findViewById(R.id.btn_add).performClick();
		// Sending is asynchronous, and the row's state text appears once the request has gone out.
		waitUntil("the request sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dave.findViewById(R.id.txt_state).isShown();
			}
		});
		// Logs in as the searched user directly on the server, with an empty AccountId, to get his
		// token.
		String daveToken = new JSONObject(PushTestBase.serverCall("POST", HOST + "user/login", null,
				"{\"username\":\"13800000004\",\"userpwd\":\"dave123\",\"AccountId\":\"\"}")).getString("Token");
		JSONArray daveRequests = new JSONArray(PushTestBase.serverCall("GET", HOST + "friends/apply", daveToken, null));
		// His first pending request must come from id 1001.
		assertEquals("1001", daveRequests.getJSONObject(0).getString("id"));
		// Dave asks her too, from his phone
		PushTestBase.serverCall("POST", HOST + "friends/apply/", daveToken, "{\"id\":\"1001\"}");

		// Cancelling the search brings back the request list, now with his request as well, so
		// both rows are looked up again.
		screen.findViewById(R.id.img_cancel).performClick();
		carol = row(list, R.id.txt_friend_name, "Carol");
		View daveRequest = row(list, R.id.txt_friend_name, "Dave");
		carol.findViewById(R.id.btn_accept).performClick();
		final TextView state = (TextView) carol.findViewById(R.id.txt_state);
		waitUntil("the request accepted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return state.isShown();
			}
		});
		assertEquals(screen.getString(R.string.txt_videofriend_added), state.getText().toString());
		// Accepting one request must leave the other row's accept button in place.
		assertEquals(View.VISIBLE, daveRequest.findViewById(R.id.btn_accept).getVisibility());
		JSONArray aliceFriends = new JSONArray(asAlice("GET", HOST + "friends/frd/", null));
		// The accepted friend is expected last in the friend list the server returns.
		assertEquals("1003", aliceFriends.getJSONObject(aliceFriends.length() - 1).getString("id"));

		// offline, a pull to refresh of a search fails and ends
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search.setText("13800000004");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		pull(list);
		assertEquals(View.GONE, list.findViewById(R.id.pb_refresh).getVisibility());
	}

	/** The user pulls the list down past its header and lets go; the answer comes at once. */
	private static void pull(ListView list) {
		// Sends a down at y 10, a move to y 1000 and an up there, a drag of 990 pixels at times 0,
		// 10 and 20 ms. Idling then delivers whatever the list posted to the main looper.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 1000, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
