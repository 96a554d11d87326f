/*
 * Drives video calls pushed over MQTT to the signed-in phone of user 1001 from user 1002. The flow
 * runs through the app's call manager, the heads-up ringing view, the ringtone, the call signals
 * posted to the server, and the call records stored locally and uploaded. freshCallState replaces
 * the process-wide call singletons before each test, so observers left by earlier applications do
 * not react. The main test walks one session each through reject, missed, answered and busy on the
 * main looper's fake clock, so its idleFor steps must run in the order written. Smaller tests
 * check ReplyMsg status parsing, that tokens and passwords never reach the log, and that a
 * ringtone survives a finishing notification sound.
 */
package cn.drabenor.glassmanager.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.interaction.ReplyMsg;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.VideoCallRecord;
import cn.drabenor.glassmanager.util.VideoCallUtil;
import cn.drabenor.glassmanager.videocall.VideoCallDispenseHelper;
import cn.drabenor.glassmanager.videocall.VideoCallManager;
import cn.drabenor.glassmanager.widget.headsup.HeadsUpManager;
import cn.drabenor.glassmanager.widget.view.CallingView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Job 23: a video call from Bob (user 1002, Alice's friend) pushed to Alice's phone. */
public class IncomingCallTest extends PushTestBase {

	@Before
	public void freshCallState() {
		// the call singletons of the process, as at its start (earlier tests' applications
		// registered their own observers on them)
		ReflectionHelpers.setStaticField(VideoCallManager.class, "mSharedInstance", new VideoCallManager());
		ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", new NotificationHelper());
		ReflectionHelpers.setStaticField(HeadsUpManager.class, "sInstance", null);
		// Called after the resets so the dispense helper works with the fresh instances and this
		// test's application.
		VideoCallDispenseHelper.init(app);
	}

	@Test
	public void callsRingAndAreAnsweredRejectedMissedOrBusy() throws Exception {
		signInAndSubscribe();
		// The ringing view shows the caller's display name, so the call waits until sign-in has
		// stored user 1002 locally.
		waitUntil("Bob among the friends", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !FriendProvider.getInstance().getFriends("id = ?", new String[] { "1002" }).isEmpty();
			}
		});
		// the media app, as installed on the phone
		ComponentName media = new ComponentName("com.galnoto.mobile", "com.galnoto.mobile.Remote");
		// The package, its activity and an intent filter for the request action are registered so
		// that answering can resolve and start the media activity.
		PackageInfo info = new PackageInfo();
		info.packageName = media.getPackageName();
		info.versionCode = 0x1c5;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(media);
		IntentFilter filter = new IntentFilter("com.galnoto.mobile.action.REQUEST_LCM");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(media, filter);

		// hung up while ringing: rejected; the ringtone is released, the keyguard enabled again
		CallingView ringing = ring("s1");
		assertEquals("Bob", ((TextView) ringing.findViewById(R.id.txt_calling_name)).getText().toString());
		// The ringtone player is read from VideoCallUtil's static field before hanging up, so its
		// state can still be checked afterwards.
		MediaPlayer ringtone = ReflectionHelpers.getStaticField(VideoCallUtil.class, "mMediaPlayer");
		ringing.findViewById(R.id.btn_hangup).performClick();
		assertNull(headsUp());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// A new keyguard lock's shadow reports whether the keyguard is enabled again after the
		// ringing view is gone.
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("t"))).isEnabled());
		assertSignal("reject", "s1");
		assertRecord("s1", VideoCallRecord.CallType.Reject);

		// 40 s later, not answered within a minute of its own ring: rejected, missed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		ring("s2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNotNull(headsUp());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(headsUp());
		assertSignal("reject", "s2");
		assertRecord("s2", VideoCallRecord.CallType.Missed);

		// answered: accepted, the media app started for Alice with the call's password
		ring("s3").findViewById(R.id.btn_answer).performClick();
		assertSignal("accept", "s3");
		// A one-element array holds the found intent because the anonymous Callable can only write
		// through an effectively final variable.
		final Intent[] started = new Intent[1];
		waitUntil("the media app", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll removes the next started activity from the queue, so earlier
				// activities are skipped until the request action turns up.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null && "com.galnoto.mobile.action.REQUEST_LCM".equals(started[0].getAction());
			}
		});
		// The user name is the signed-in user 1001, the password is the calledToken from the push
		// for this session, and lluser names the caller.
		assertEquals("1001", started[0].getStringExtra("var_UNM"));
		assertEquals("pw-s3", started[0].getStringExtra("var_PWD"));
		assertEquals("1002", started[0].getStringExtra("lluser"));
		// the commands carrying the password went to the media app alone
		int commands = 0;
		// Every broadcast with the remote-control action must be addressed to the media package,
		// and at least one must have been sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.galnoto.mobile.action.LCM_RC".equals(sent.getAction())) {
				assertEquals("com.galnoto.mobile", sent.getPackage());
				commands++;
			}
		}
		assertTrue(commands > 0);
		// another call meanwhile gets busy and leaves the current call as it is; Bob ends the call
		call("Apply", "s4");
		assertSignal("busyline", "s4");
		// The busy reply must not replace the current call, which still has session s3.
		assertEquals("s3", VideoCallManager.getSharedInstance().getCurrentcall().getSessionID());
		call("Terminate", "s3");
		assertRecord("s3", VideoCallRecord.CallType.Connected);
		// Checked last, after the call carrying the password has ended, so every log line written
		// during the call is covered.
		assertNotLogged("pw-s3");
	}

	@Test
	public void signallingRepliesWithoutStatusOrSessionAreErrors() throws Exception {
		// A reply counts as OK only with both a status and a sessionId under data. A missing
		// status or a missing session gives REPLY_ERROR.
		assertEquals(ReplyMsg.REPLY_OK,
				new ReplyMsg(new JSONObject("{\"status\":\"ok\",\"data\":{\"sessionId\":\"s1\"}}")).getReplyStatus());
		assertEquals(ReplyMsg.REPLY_ERROR, new ReplyMsg(new JSONObject("{}")).getReplyStatus());
		assertEquals(ReplyMsg.REPLY_ERROR, new ReplyMsg(new JSONObject("{\"status\":\"ok\"}")).getReplyStatus());
	}

	@Test
	public void callLogsHoldNoToken() throws Exception {
		VideoCallManager calls = VideoCallManager.getSharedInstance();
		// An outgoing call is made straight from a reply that carries a token and is then hung up
		// remotely, without any server. No log line written along the way may contain the token.
		calls.callOutgoing(new ReplyMsg(new JSONObject(
				"{\"status\":\"ok\",\"data\":{\"sessionId\":\"s9\",\"token\":\"tk-s9\",\"calledUserId\":\"1002\"}}")));
		calls.remoteHangup(calls.getCurrentcall());
		assertNotLogged("tk-s9");
	}

	@Test
	public void finishedRequestSoundLeavesTheCallRinging() {
		// Both default sounds get a 1000 ms media entry so the shadow players can prepare and play
		// them.
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(type)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		VideoCallUtil.startRing(app, RingtoneManager.TYPE_NOTIFICATION, false); // a friend request
		MediaPlayer request = ReflectionHelpers.getStaticField(VideoCallUtil.class, "mMediaPlayer");
		VideoCallUtil.startRing(app, RingtoneManager.TYPE_RINGTONE, true); // a call rings meanwhile
		MediaPlayer ringtone = ReflectionHelpers.getStaticField(VideoCallUtil.class, "mMediaPlayer");
		// Completing the notification's player must not stop the ringtone that has since replaced
		// it in the static field.
		shadowOf(request).invokeCompletionListener();
		assertTrue(ringtone.isPlaying());
		// Stops the ringtone so the static player is not left playing for later tests.
		VideoCallUtil.stopRing();
	}

	/** The server pushes the call event of the session from Bob. */
	private static void call(String status, String session) throws Exception {
		// The session is also the item id, and the password is derived from it. Session s3
		// therefore carries pw-s3, which the log check searches for.
		push("VIDEOCALL", session, "call", new JSONObject().put("status", status).put("sessionId", session)
				.put("callingUserId", "1002").put("callingSerialNo", "SN0002").put("callingClientType", "Glass")
				.put("callingPushType", "DrabenorMQTT").put("callingDevice", "C100")
				.put("calledToken", "pw-" + session).toString());
	}

	/**
	 * Scans every log entry Robolectric has recorded so far and uses the message as the failure
	 * text.
	 */
	private static void assertNotLogged(String secret) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(secret));
		}
	}

	/** Bob calls; returns the ringing heads-up. */
	private CallingView ring(String session) throws Exception {
		// Returns only once the heads-up is attached to the window manager, so callers can click
		// its buttons at once.
		call("Apply", session);
		waitUntil("the ringing heads-up", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return headsUp() != null;
			}
		});
		return headsUp();
	}

	private CallingView headsUp() {
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Gives the first CallingView among the views added to the window manager, or null when
		// none is shown.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (view instanceof CallingView) {
				return (CallingView) view;
			}
		}
		return null;
	}

	/** The phone posted the signal for the session to the server. */
	private void assertSignal(final String command, final String session) throws Exception {
		waitUntil(command + " " + session, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the first signal with a matching command and session is judged. Unless it
				// names 1002 as caller and 1001 as called, the wait keeps polling until it gives
				// up.
				for (JSONObject signal : server.callSignals()) {
					if (signal.optString("command").equals(command) && signal.optString("sessionId").equals(session)) {
						return signal.optString("callingUserId").equals("1002")
								&& signal.optString("calledUserId").equals("1001");
					}
				}
				return false;
			}
		});
	}

	/** The call's record is stored on the phone and uploaded to the server. */
	private void assertRecord(final String session, final VideoCallRecord.CallType type) throws Exception {
		waitUntil("the record of " + session + " uploaded", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The videoCall system property gives the base URL of the call record service, and
				// the list is fetched with the member's current token.
				JSONArray records = new JSONObject(serverCall("GET", System.getProperty("videoCall")
						+ "vcrecord/recordhis", GMMember.getInstance().getToken(), null)).getJSONArray("data");
				for (int i = 0; i < records.length(); i++) {
					JSONObject record = records.getJSONObject(i).getJSONObject("recordData");
					if (record.getString("recordId").equals(session)) {
						// A record with this session but another call type yields false, and
						// polling continues.
						return record.getString("callType").equals(type.toString());
					}
				}
				return false;
			}
		});
		// Once the upload is seen, the local copy must also exist with the same type, contact 1002
		// and a call time above zero.
		List<VideoCallRecord> stored = VCRecordProvider.getInstance().getVCRecords("recordId = ?",
				new String[] { session });
		assertEquals(type, stored.get(0).getCallType());
		assertEquals("1002", stored.get(0).getContactId());
		assertTrue(stored.get(0).getCallTime() > 0);
	}
}
