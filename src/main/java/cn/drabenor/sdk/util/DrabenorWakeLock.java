/*
 * One shared instance manages a single PowerManager wake lock that wakes the screen and keeps it
 * on. init must run first to obtain the PowerManager. Each keepWake releases any held lock, then
 * creates and acquires a new one, with or without a timeout.
 */
package cn.drabenor.sdk.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class DrabenorWakeLock {

	private static final String TAG = DrabenorWakeLock.class.getSimpleName();

	private static DrabenorWakeLock instance = new DrabenorWakeLock();

	public static DrabenorWakeLock getInstance() {
		return instance;
	}

	private PowerManager pm;
	private PowerManager.WakeLock wakeLock = null;
	private Context mContext;

	/**
	 * @param c
	 *            the context
	 */
	public void init(Context c) {
		mContext = c;
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	}
	
	/**
	 * 释放之前的 wakeLock 并创建一个新的 wakeLock
	 */
	private void WakePrepare(){
		releaseWake();
		/*
		 * 此类将导致锁定手机资源影响手机电量 
		 */
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		Log.d(TAG, "acquire wakeLock");
	}

	public void keepWake(long waketime) {
		WakePrepare();
		wakeLock.acquire(waketime);
	}

	public void keepWake() {
		WakePrepare();
		wakeLock.acquire();
	}

	public void releaseWake() {
		// A lock whose timed acquire has already expired is no longer held, so it stays in the
		// field until the next keepWake replaces it.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

}
