/*
 * Exercises the push channel end to end. Sign-in subscribes the member to the MQTT topic, and the
 * broker's own log lines are counted to show one subscription, no new connection on relaunch and a
 * reconnect after the broker restarts. Wi-Fi broadcasts stop and restart GMMqttService. Pushes
 * built by the base class then drive the update line on the main screen, the friend request badge
 * and notification, and the adding, renaming and deleting of a friend in the local store and the
 * open friends list. Friend pushes carry an empty payload, so each server-side change is made
 * before its push.
 */
package cn.drabenor.glassmanager.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.ui.AboutActiivity;
import cn.drabenor.glassmanager.ui.LogoActivity;
import cn.drabenor.glassmanager.ui.MainActivity;
import cn.drabenor.glassmanager.ui.VideoFriendActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 32 (push connection), 5 (update notice) and 22 (friend pushes). */
public class PushTest extends PushTestBase {

	@Test
	public void connectsSubscribesAndReconnects() throws Exception {
		signInAndSubscribe();
		// Exactly one QoS 2 subscription line after sign-in, and the connect count is kept as the
		// baseline for the reconnect check.
		assertEquals(1, brokerSaw(TOPIC + " (QoS 2)"));
		final int connects = brokerSaw("as CGM1001");

		// the app launched again keeps its connection; the broker gone and back, it reconnects
		nextScreen(Robolectric.buildActivity(LogoActivity.class).setup().get(), MainActivity.class);
		final int subscribed = brokerSaw("Received SUBSCRIBE from CGM1001");
		restartBroker();
		waitUntil("the subscription after the broker came back", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return brokerSaw("Received SUBSCRIBE from CGM1001") > subscribed;
			}
		});
		// Exactly one more connect than before the relaunch: none for the relaunch and one for the
		// broker's return.
		assertEquals(connects + 1, brokerSaw("as CGM1001"));

		// Wi-Fi off stops the service, Wi-Fi on starts it again with the stored topics
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		// Idling delivers the broadcast to the app's receiver, which then stops the service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GMMqttService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the intent queued, and the start must carry the connect action.
		Intent start = shadowOf(app).peekNextStartedService();
		assertEquals(GMMqttService.class.getName(), start.getComponent().getClassName());
		assertEquals("android.intent.action.MQTT_CONNECT", start.getAction());
	}

	@Test
	public void versionPushShowsUpdateLineUntilClosed() throws Exception {
		MainActivity main = signInAndSubscribe();
		// Final so the Callable below can read it.
		final View line = main.findViewById(R.id.glass_update);
		// screens closed before the push (a tab's fragment, a screen's action bar) show nothing
		ActivityController<MainActivity> closedMain = Robolectric.buildActivity(MainActivity.class).setup();
		View closedTabLine = closedMain.get().findViewById(R.id.glass_update);
		closedMain.destroy();
		View closedLine = Robolectric.buildActivity(AboutActiivity.class).setup().destroy().get()
				.findViewById(R.id.glass_update);
		// A rom version push, whose display version 1.0.4 must appear in the update message.
		push("VERSION", "v1", "rom", new JSONObject().put("VersionInfo", "C100-1.0.4").put("Model", "C100")
				.put("DisplayVersion", "1.0.4").put("PkgDate", "2015-06-01").put("UpdateType", 1)
				.put("IsNeeded", 0).put("VersionDesc", "fixes").toString());
		waitUntil("the update line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return line.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((TextView) main.findViewById(R.id.tv_updatemsg)).getText().toString().contains("1.0.4"));
		assertEquals(View.GONE, closedTabLine.getVisibility());
		assertEquals(View.GONE, closedLine.getVisibility());

		// Closing hides the line at once, with no looper pass needed.
		main.findViewById(R.id.update_cancel).performClick();
		assertEquals(View.GONE, line.getVisibility());
	}

	@Test
	public void friendRequestPushNotifiesAndCountsTheBadge() throws Exception {
		MainActivity main = signInAndSubscribe();
		final TextView badge = (TextView) main.findViewById(R.id.txt_req_num);
		// Dave asks Alice to be friends; the server pushes the request to her
		String dave = new JSONObject(serverCall("POST", HOST + "user/login", null,
				"{\"username\":\"13800000004\",\"userpwd\":\"dave123\",\"AccountId\":\"\"}")).getString("Token");
		// The request is sent with the other account's own login token. The pending list is then
		// read with the signed-in member's token, and the contactId of its newest entry is pushed.
		serverCall("POST", HOST + "friends/apply/", dave, "{\"id\":\"1001\"}");
		JSONArray requests = new JSONArray(serverCall("GET", HOST + "friends/apply",
				GMMember.getInstance().getToken(), null));
		push("GLASSFRIENDSAPPLY", requests.getJSONObject(requests.length() - 1).getString("contactId"),
				"apply", "");

		waitUntil("the badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The badge reaching 2 means one request was already pending in the seed data and
				// the pushed one is the second.
				return "2".equals(badge.getText().toString());
			}
		});
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The newest notification's text must contain the requester's name.
		assertTrue(shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT).contains("Dave"));
	}

	@Test
	public void friendPushesAddChangeAndDeleteTheFriend() throws Exception {
		signInAndSubscribe();
		// Waits for the friend list loaded at sign-in, so the later changes start from a stored
		// list.
		waitUntil("the friend list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return friend("1002") != null;
			}
		});
		// Alice, on another phone, accepts Carol, renames her, then deletes her; each time the
		// server pushes the change
		String token = GMMember.getInstance().getToken();
		// The first pending request in the seed data is accepted, and the newest friend on the
		// server, last in the list, is the one just added.
		String request = new JSONArray(serverCall("GET", HOST + "friends/apply", token, null))
				.getJSONObject(0).getString("contactId");
		serverCall("PUT", HOST + "friends/accept/" + request, token, null);
		JSONArray friends = new JSONArray(serverCall("GET", HOST + "friends/frd/", token, null));
		final String carol = friends.getJSONObject(friends.length() - 1).getString("contactId");
		// Each friend push carries the contactId as item id and the operation as type, with the
		// type strings in the case written here.
		push("GLASSFRIENDS", carol, "ADD", "");
		waitUntil("Carol added", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return friend("1003") != null;
			}
		});

		serverCall("PUT", HOST + "friends/frd/", token,
				new JSONObject().put("contactId", carol).put("displayName", "Carol W").toString());
		push("GLASSFRIENDS", carol, "UPDATE", "");
		waitUntil("Carol renamed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Carol W".equals(friend("1003").getDisplayName());
			}
		});

		// the video friends screen is open when she is deleted
		ListView list = (ListView) Robolectric.buildActivity(VideoFriendActivity.class).setup().get()
				.findViewById(R.id.listview_videofriends);
		// The list fills asynchronously, so the name is awaited before deleting. The last wait
		// needs both the store row and the visible row to be gone.
		waitUntil("Carol listed", () -> shows(list, "Carol W"));
		serverCall("DELETE", HOST + "friends/frd/" + carol, token, null);
		push("GLASSFRIENDS", carol, "delete", "");
		waitUntil("Carol deleted", () -> friend("1003") == null && !shows(list, "Carol W"));
	}

	/** Whether a row of the list shows the friend's name. */
	private static boolean shows(ListView list, String name) {
		// Only rows currently laid out as children of the ListView are checked.
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(R.id.txt_friend_name);
			if (text instanceof TextView && ((TextView) text).getText().toString().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** The stored friend with the user id, or null. */
	private static Friend friend(String userId) {
		// Matches the id column, so it takes the user id, not the contactId.
		List<Friend> found = FriendProvider.getInstance().getFriends("id = ?", new String[] { userId });
		return found.isEmpty() ? null : found.get(0);
	}
}
