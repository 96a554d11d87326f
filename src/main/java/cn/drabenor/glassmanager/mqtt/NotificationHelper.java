/*
 * Shows an incoming video call as a sticky heads-up with answer and hang-up buttons, and shows a
 * friend request as an ordinary status-bar notification. showHeadsUp sets up a call session: it
 * registers a call observer, starts LCM listening, arms a one-minute timeout, wakes the screen,
 * disables the keyguard and starts ringing. Answering, hanging up, the timeout, the observer's
 * onFinished (relayed through handler message 1) and LCM live changes all lead to dismissHeads and
 * saveRecord, which classifies the call from answerTime and Missed. Per-call state lives in fields
 * of the one shared instance, so a second showHeadsUp replaces mCall and mController.
 */
package cn.drabenor.glassmanager.mqtt;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.interaction.GalnotoVariant;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.VideoCallRecord;
import cn.drabenor.glassmanager.models.VideoCallRecord.CallType;
import cn.drabenor.glassmanager.models.VideoCallRecord.RecordType;
import cn.drabenor.glassmanager.models.VideoCallRecord.RingType;
import cn.drabenor.glassmanager.models.VideoCallRecord.TerminalType;
import cn.drabenor.glassmanager.ui.GlassListActivity;
import cn.drabenor.glassmanager.ui.NewFriendActivity;
import cn.drabenor.glassmanager.util.VideoCallUtil;
import cn.drabenor.glassmanager.videocall.LCMController;
import cn.drabenor.glassmanager.videocall.LCMController.LCMMessageSink;
import cn.drabenor.glassmanager.videocall.VideoCall;
import cn.drabenor.glassmanager.videocall.VideoCallManager;
import cn.drabenor.glassmanager.videocall.VideoCallManager.CallingObserver;
import cn.drabenor.glassmanager.widget.headsup.HeadsUp;
import cn.drabenor.glassmanager.widget.headsup.HeadsUpManager;
import cn.drabenor.glassmanager.widget.view.CallingView;

import java.util.Map;
import java.util.Map.Entry;

public class NotificationHelper {

	private static final String TAG = "GMMqttService";
	private static final String APP_NAME = "gm";
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static NotificationHelper instance = new NotificationHelper();
	/**
	 * Static stream timers: the totals add up running milliseconds across calls and nothing here
	 * resets them, while each start field holds the time the current running stretch began, or 0
	 * when none is open.
	 */
	private static long mSendTimeMS = 0;
	private static long mStartSendMS = 0;
	private static long mRecvTimeMS = 0;
	private static long mStartRecvMS = 0;
	// notification id
	private int code = 2;
	// notification
	private HeadsUpManager headsUpmanage;
	// singleton
	private VideoCallManager mCallManager = VideoCallManager.getSharedInstance();
	/**
	 * Set by showHeadsUp and showRequest, and read later by callbacks and shakeTip, which
	 * therefore need one of those to have run first.
	 */
	private Context mContext;
	private VideoCall mCall;
	/**
	 * A new controller is made on each showHeadsUp. answerCall, terminateCall, startGalnoTo and
	 * the LCM callbacks dereference it, so they depend on showHeadsUp having run.
	 */
	private LCMController mController;
	protected WakeLock mWakeLock;
	/** Disabled from the call's heads-up until the call ends; dismissHeads enables it again. */
	private KeyguardLock mKeyguardLock;
	/**
	 * The last stream state reported by LCM. The stream callbacks compare against it to detect
	 * transitions into and out of running.
	 */
	int mSendPrevState = 0;
	int mRecvPrevState = 0;
	/**
	 * Stays 0 until answerCall sets it. saveRecord treats 0 as not answered and resets it after
	 * writing.
	 */
	private long answerTime = 0;
	private long RingTime = 0;
	/**
	 * Only the timeout sets this. saveRecord uses it to tell a missed call from a rejected one and
	 * clears it afterwards.
	 */
	private boolean Missed = false;
	/**
	 * The previous live flag, so onLCMLiveChange acts only on a true-to-false edge.
	 */
	private boolean _live = false;

	public static NotificationHelper getInstance() {
		return instance;
	}

	public void showHeadsUp(Context context, VideoCall call) {
		Log.d(TAG, "showHeadsUp : ");
		this.mContext = context;
		mCall = call;
		mController = new LCMController();
		registerCallObserver();
		listenGalnoto();
		// The timeout is armed before the heads-up appears. dismissHeads removes it, so it fires
		// only if the heads-up is still showing after a minute.
		hangupWhenTimeout();
		acquireWakeLock();
		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard stays disabled until the call ends, answered or not; dismissHeads re-enables it.
		mKeyguardLock = km.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
		// Request code 11 with FLAG_UPDATE_CURRENT means a later heads-up reuses and updates the
		// same pending intent rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 11, new Intent(context,
				GlassListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

		headsUpmanage = HeadsUpManager.getInstance(mContext);
		CallingView view = new CallingView(mContext);
		// Declared final so the answer button's anonymous listener can capture it.
		final TextView txt_tip_locked = ((TextView) view
				.findViewById(R.id.txt_tip_locked));
		view.findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				terminateCall();
			}
		});
		view.findViewById(R.id.btn_answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the controller says it cannot call, the heads-up stays up and ringing
				// continues, so the timeout can still turn the call into a missed one.
				if (mController.checkCanCall())
					answerCall();
				else
				{
					shakeTip(txt_tip_locked,R.string.msg_galnoto_cannotstart);
				}
			}
		});
		view.setData(call.getCallerInfo().getCallerId());
		HeadsUp headsUp = new HeadsUp.Builder(mContext).setSmallIcon(R.drawable.notifi_launcher)
				.setContentIntent(pendingIntent).setLocalOnly(true).buildHeadUp();
		// Sticky and fixed together keep the heads-up on screen until dismissHeads cancels it.
		headsUp.setSticky(true);
		headsUp.setFixed(true);

		headsUp.setCustomView(view);
		// The post-increment gives each heads-up its own id: 2 for the first, 3 for the next, and
		// so on.
		headsUpmanage.notify(code++, headsUp);
		VideoCallUtil.startRing(mContext, RingtoneManager.TYPE_RINGTONE, true);
		RingTime = System.currentTimeMillis();
		// The screen was already turned on when the lock was acquired, because of
		// ACQUIRE_CAUSES_WAKEUP, so the lock is held only while the heads-up is built.
		mWakeLock.release();
	}

	/**
	 * Draws attention to a message: it runs the shake animation, vibrates for 200 ms, then makes
	 * the tip visible with the given text.
	 */
	private void shakeTip(TextView txt_tip,int resId) {
		Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		txt_tip.startAnimation(shakeAnim);
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		txt_tip.setVisibility(View.VISIBLE);
		txt_tip.setText(resId);
	}

	/**
	 * The lock is created once and reused. By default acquire is reference counted, so every
	 * acquire here must be matched by one release, as both callers do.
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_DIM_WAKE_LOCK, APP_NAME);
		}
		mWakeLock.acquire();
	}

	public void showRequest(Context context, Friend friend) {
		Log.d(TAG, "showRequest");
		// Runs before the try block, so the friend is marked as waiting even if the notification
		// below fails.
		FriendsHelper.getInstance().onWaitingForVerify(friend);
		try {
			this.mContext = context;
			acquireWakeLock();
			KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardLock kl = km.newKeyguardLock("");
			// The keyguard is lifted only while the notification is posted and is re-enabled a few
			// lines later, unlike the call heads-up, which keeps it lifted.
			kl.disableKeyguard();
			String contextTxt = mContext
					.getString(R.string.msg_friend_request, friend.getDisplayName());
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.launcher, contextTxt,
					System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			Intent i = new Intent(mContext, NewFriendActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			n = new Notification.Builder(mContext).setSmallIcon(R.drawable.launcher)
					.setContentTitle(mContext.getString(R.string.app_name)).setContentText(contextTxt)
					.setContentIntent(contentIntent).setAutoCancel(true).build();
			// Using R.string.app_name as the notification id means a newer friend request replaces
			// an earlier one instead of stacking.
			nm.notify(R.string.app_name, n);
			VideoCallUtil.startRing(mContext, RingtoneManager.TYPE_NOTIFICATION, false);
			kl.reenableKeyguard();
			mWakeLock.release();
		} catch (Exception e) {
			Log.d(TAG, "showRequest HeadsUp error " + e.getMessage());
		}
	}

	/**
	 * Copies every variable from the variant onto the controller, then starts a stream-only
	 * session to the remote user, so the variables are already set when the stream begins.
	 */
	public void startGalnoTo(GalnotoVariant var, String remoteUser) {
		Log.d(TAG, "startGalnoTo");
		Map<String, String> liveVar = var.getVar();
		
		for(Entry<String, String> entry : liveVar.entrySet() )
		{
			mController.setVarName(entry.getKey(), entry.getValue());
		}
		mController.startDuettoStreamOnly(remoteUser);
		

	}

	/**
	 * Stops the ringing and the timeout and removes the heads-up. Only with unregister true does
	 * it also drop the call observer and restore the keyguard, so an answered call keeps both
	 * until it finishes.
	 */
	private void dismissHeads(boolean unregister) {
		if (headsUpmanage != null)
			headsUpmanage.cancel();
		headsUpmanage = null;
		handler.removeCallbacks(timeout);
		VideoCallUtil.stopRing();
		if (unregister) {
			unregisterCallObserver();
			mKeyguardLock.reenableKeyguard();
		}

	}

	private void answerCall() {
		Log.d(TAG, "answerCall");
		mCallManager.accept(mCall);
		// Passes false so the observer stays registered; its later onFinished is what saves the
		// record of a connected call.
		dismissHeads(false);
		GalnotoVariant liveVar = new GalnotoVariant();
		// The called party's id and token become the session credentials, and the caller becomes
		// the remote user.
		liveVar.updateUserName(mCall.getCalledInfo().getCalledId());
		liveVar.updatePassword(mCall.getCalledInfo().getToken());
		startGalnoTo(liveVar, mCall.getCallerInfo().getCallerId());
		// ms
		answerTime = System.currentTimeMillis();
	}

	/**
	 * The observer is unregistered before the call ends, so onFinished will not also call
	 * saveRecord for this termination; the LCM listening it would stop is stopped here.
	 */
	private void terminateCall() {
		Log.d(TAG, "terminateCall");
		dismissHeads(true);
		mController.stopListening();
		// state 2: call still ringing, so reject instead of hanging up
		if (mCallManager.getState() == VideoCallManager.INCOMING) {
			mCallManager.reject(mCall);
		} else
			mCallManager.hangup(mCall);
		// This runs after the call has been rejected or hung up, so the record reflects the final
		// answerTime and Missed.
		saveRecord();
	}

	/**
	 * Writes one record only when the caller id is known. Examples: after a timeout, Missed is
	 * true and answerTime is 0, giving Missed. A hang-up before answering gives Reject. A call
	 * answered at t=1000 and saved at t=31000 gives Connected with a duration of 30000 ms.
	 */
	private void saveRecord() {
		if (mCall != null && mCall.getCallerInfo() != null
				&& mCall.getCallerInfo().getCallerId() != null) {
			VideoCallRecord record = new VideoCallRecord();
			record.setContactId(mCall.getCallerInfo().getCallerId());
			record.setRingType(RingType.CallIn);
			record.setTerminalType(TerminalType.Mobile);
			record.setCallTime(RingTime);
			record.setRecordId(mCall.getSessionID());
			record.setRecordType(RecordType.Upload);
			if (answerTime == 0 && Missed)
				record.setCallType(CallType.Missed);
			else if (answerTime == 0 && !Missed)
				record.setCallType(CallType.Reject);
			else if (answerTime > 0 && !Missed) {
				record.setCallType(CallType.Connected);
				record.setCallDuration(System.currentTimeMillis() - answerTime);
			}
			VCRecordProvider.getInstance().insertRecord(record);
			// The reset happens only inside the guard, so a record skipped for a missing caller id
			// leaves answerTime and Missed as they were.
			answerTime = 0;
			Missed = false;
		}
	}

	// close after 1min
	private void hangupWhenTimeout() {
		// 1 * 1000 * 60 is 60000 ms.
		handler.postDelayed(timeout, 1 * 1000 * 60);
	}

	private Runnable timeout = new Runnable() {
			public void run() {
				// A non-null manager means dismissHeads has not yet run, so the call is still
				// ringing. Missed is set first so that terminateCall's saveRecord records it as
				// Missed.
				if (headsUpmanage != null) {
					Missed = true;
					terminateCall();
				}
			}
		};

	private void registerCallObserver() {
		mCallManager.registerObserver(mObserver);
	}

	private void unregisterCallObserver() {
		mCallManager.unregisterObserver(mObserver);
	}

	private void listenGalnoto() {
		mController.startListening(mContext, mLCMObserver);
	}

	/**
	 * Only onFinished acts; the other callbacks just log.
	 */
	private CallingObserver mObserver = new CallingObserver() {

		@Override
		public void onComing(VideoCall call) {
			Log.d(TAG, "onComing: ");
		}

		@Override
		public void onOutgoing(VideoCall call) {
			Log.d(TAG, "onOutgoing: ");
		}

		@Override
		public void onIncall(VideoCall call) {
			Log.d(TAG, "onIncall: ");
		}

		@Override
		public void onFinished(VideoCall call) {
			Log.d(TAG, "onFinished: ");
			// Dismissing and saving are handed to the handler as message 1. The two controller
			// shutdowns below each get their own try block, so a failure in the first does not
			// skip the second.
			handler.sendEmptyMessage(1);
			try {
				mController.exitGalnoToMobile();
			} catch (Exception e) {
				Log.d(TAG, "exitGalnoToMobile error: " + e.getMessage());
			}
			try {
				mController.stopListening();
			} catch (Exception e) {
				Log.d(TAG, "stopListening error: " + e.getMessage());
			}

		}

		@Override
		public void onError(String code, String desc) {
			Log.d(TAG, "onError, coe: " + code + " description:" + desc);
		}

	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dismissHeads(true);
				saveRecord();
				break;

			default:
				break;
			}
		}
	};

	private LCMMessageSink mLCMObserver = new LCMMessageSink() {
		@Override
		public void onPackageChange() {
			Log.d(TAG, "LCM onPackageChange ");
			// If the required app version becomes available while the call is still ringing, the
			// call is answered automatically.
			if (mController.isGalnoToMobileInstalled() == LCMController.APP_VER_OK) {
				if (headsUpmanage != null) {
					answerCall();
					dismissHeads(false);
				}
			}
		}

		@Override
		public void onLCMState(boolean running) {
			Log.d(TAG, "LCM app state: " + running);
		}

		@Override
		public void onTextMessage(String message) {
			Log.d(TAG, "onTextMessage: " + message);
		}

		@Override
		public void onLCMLiveChange(boolean live) {
			if (_live) 
				if (!live)
				{
					// Acts only when live drops from true to false while a call is not idle, which
					// tears down the call, the controller and the heads-up.
					if (mCallManager.getState() != VideoCallManager.IDLE) 
					{
						terminateCall();
						mController.exitGalnoToMobile();
						mController.stopListening();
						dismissHeads(true);
					}
						
				}
			_live = live;
		}

		@Override
		public void onOutgoingChange(int stream_state, String userName, boolean localrecord) {
			// Reports with localrecord true are ignored entirely, including for timing.
			if (localrecord == false) {
				// note the transition from state CONNECTED back to CONNECTING
				if (!(mSendPrevState == LCMController.STREAM_RUNNING && mStartSendMS != 0))
					if (stream_state == LCMController.STREAM_RUNNING)
						mStartSendMS = System.currentTimeMillis();
				// on transition to PAUSED or NONE add the time since it
				// connected to the total connected time
				if (mSendPrevState == LCMController.STREAM_RUNNING
						&& stream_state != LCMController.STREAM_RUNNING) {
					// For example, running from t=1000 and then paused at t=4000 adds 3000 to
					// mSendTimeMS and closes the stretch.
					mSendTimeMS += (System.currentTimeMillis() - mStartSendMS);
					mStartSendMS = 0;
				}
				mSendPrevState = stream_state;

				// Any state other than starting or running keeps the stopped text.
				String s = "outgoing stream stopped";
				if (stream_state == LCMController.STREAM_STARTING)
					s = "user " + userName + " starting outgoing stream";
				if (stream_state == LCMController.STREAM_RUNNING)
					s = "user " + userName + " stream is live";

				Log.e(TAG, s);
			}
		}

		@Override
		public void onIncomingChange(int stream_state, String userName) {
			// note the transition from state CONNECTED back to CONNECTING
			if (!(mRecvPrevState == LCMController.STREAM_RUNNING && mStartRecvMS != 0))
				if (stream_state == LCMController.STREAM_RUNNING)
					mStartRecvMS = System.currentTimeMillis();
			// on transition to PAUSED or NONE add the time since it
			// connected to the total connected time
			if (mRecvPrevState == LCMController.STREAM_RUNNING
					&& stream_state != LCMController.STREAM_RUNNING) {
				// As with the outgoing stream, running from t=2000 and then stopped at t=9000 adds
				// 7000 to mRecvTimeMS.
				mRecvTimeMS += (System.currentTimeMillis() - mStartRecvMS);
				mStartRecvMS = 0;
			}
			mRecvPrevState = stream_state;

			String s = "incoming stream stopped";
			if (stream_state == LCMController.STREAM_STARTING)
				s = "starting incoming stream, user: " + userName;
			if (stream_state == LCMController.STREAM_RUNNING)
				s = "receiving incoming stream, user: " + userName;

			Log.e(TAG, s);
		}

		@Override
		public void onVarGetValue(String varName, String varValue, int res) {
			// Variable reads and writes are only logged with their result code; nothing else
			// reacts to them.
			Log.e(TAG, "onVarGetValue: " + varName + " res=" + res);
		}

		@Override
		public void onVarSetValue(String varName, String varValue, int res) {
			Log.e(TAG, "onVarSetValue: " + varName + " res=" + res);
		}
	};
}
