package cn.drabenor.glassmanager.widget.headsup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows one heads-up at a time: its notification in the status bar and its custom view in a
 * window at the top of the screen, over other apps. Without the overlay permission only the
 * notification is shown.
 */
public class HeadsUpManager {
	/** How long a heads-up that is not sticky stays, in ms. */
	private static final long SHOW_TIME = 5000;

	private static HeadsUpManager sInstance;

	private final Context mContext;
	private final NotificationManager mNotificationManager;
	private final WindowManager mWindowManager;
	/**
	 * The timed cancel runs on the main thread, the same thread that added the window view.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mShownId;
	private boolean mNotified;
	private View mShownView;

	private final Runnable mCancelRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private HeadsUpManager(Context context) {
		// Uses the application context because the singleton outlives any Activity passed in.
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized HeadsUpManager getInstance(Context context) {
		// Once the instance exists, the context of later calls is ignored.
		if (sInstance == null)
			sInstance = new HeadsUpManager(context);
		return sInstance;
	}

	/**
	 * Shows headsUp under id, in place of the one showing.
	 */
	public void notify(int id, HeadsUp headsUp) {
		// Cancels first, so the old notification and view go and the old timer cannot remove the
		// new heads-up.
		cancel();
		// Built with the heads-up's own context, not mContext.
		Notification.Builder builder = new Notification.Builder(headsUp.getContext())
				.setSmallIcon(headsUp.getSmallIcon())
				.setContentIntent(headsUp.getContentIntent())
				.setOngoing(headsUp.isFixed());
		// setLocalOnly exists only from API 20 (KITKAT_WATCH).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			builder.setLocalOnly(headsUp.isLocalOnly());
		mNotificationManager.notify(id, builder.build());
		mShownId = id;
		mNotified = true;

		View view = headsUp.getCustomView();
		if (view != null) {
			// Apps cannot use TYPE_PHONE from API 26, where TYPE_APPLICATION_OVERLAY takes its
			// place. FLAG_NOT_FOCUSABLE lets keys and text input go to the app below.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP;
			try {
				mWindowManager.addView(view, params);
				// Set only after addView succeeds, so cancel never removes a view that was not
				// added.
				mShownView = view;
			} catch (RuntimeException e) {
				// No permission to draw over other apps: the notification remains.
			}
		}
		// A sticky heads-up goes only through cancel or the next notify.
		if (!headsUp.isSticky())
			mHandler.postDelayed(mCancelRunnable, SHOW_TIME);
	}

	/**
	 * Removes the heads-up showing, if any.
	 */
	public void cancel() {
		mHandler.removeCallbacks(mCancelRunnable);
		if (mShownView != null) {
			mWindowManager.removeView(mShownView);
			mShownView = null;
		}
		// mNotified keeps cancel from cancelling an id twice or an id that was never shown.
		if (mNotified) {
			mNotificationManager.cancel(mShownId);
			mNotified = false;
		}
	}
}
