/*
 * Tracks the phone's Wi-Fi link and whether that link really reaches the network, and passes the
 * results to three observer lists. After init registers a receiver, connectivity broadcasts set
 * GLASS_WIFI_STATE. Entering CONNECTED starts a daemon timer whose task probes
 * GMHttpUrl.checkNetworkConnection and sets GLASS_DATA_STATE; leaving CONNECTED stops that timer.
 * The task posts to mHandler, which notifies the state and RSSI observers on the handler's thread.
 * Scan results and Wi-Fi state changes come from GMWifiHelper, which the private constructor
 * subscribes to.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.drabenor.glassmanager.helper.GMWifiHelper;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GMWifiInfoProvider {

	private static final String TAG = "GlassWifiInfoProvider";

	/**
	 * Values 0–5 share one range. The receiver reports 0–3 for the link, the probe reports 4 or 5
	 * for data reachability, and observers get both through onWifiStateChanged.
	 */
	public static final int GLASS_WIFI_STATE_DISCONNECTED = 0;
	public static final int GLASS_WIFI_STATE_DISCONNECTING = 1;
	public static final int GLASS_WIFI_STATE_CONNECTING = 2;
	public static final int GLASS_WIFI_STATE_CONNECTED = 3;
	public static final int GLASS_WIFI_STATE_CONNECTED_WITH_DATA = 4;
	public static final int GLASS_WIFI_STATE_CONNECTED_WITHOUT_DATA = 5;

	/**
	 * Static and written from two threads: by the receiver on the main thread and read by the
	 * probe on the timer thread.
	 */
	private static int GLASS_WIFI_STATE = GLASS_WIFI_STATE_DISCONNECTED;
	/**
	 * Starts at DISCONNECTED (0), becomes 4 or 5 only after a probe, and is reset to 0 when the
	 * link leaves CONNECTED.
	 */
	private static int GLASS_DATA_STATE = GLASS_WIFI_STATE_DISCONNECTED;

	/**
	 * Message code the probe task sends to mHandler.
	 */
	private static final int GLASS_DATA_STATE_CHANGED = 6;
	private static final int TIMER_STATE_STARTED = 0;
	private static final int TIMER_STATE_CANCLED = 1;

	/**
	 * -1 means no timer has been created yet, so the first CONNECTED broadcast starts one. After
	 * that the value switches between STARTED and CANCLED.
	 */
	private static int timer_state = -1;
	private Timer checkWifiCapabilityTimer = null;
	private TimerTask checkWifiCapabilityTimerTask = null;

	public static final long CONNECT_TIMEOUT = 60000;// max time 60 seconds

	private Context mContext = null;
	private ConnectivityManager connectivityManager = null;
	private WifiManager wifiManager = null;
	private WifiInfo curWifiInfo = null;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the instance. handleMessage runs there rather than on the timer thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GLASS_DATA_STATE_CHANGED:
				// Only probe results (4 or 5) are forwarded. Observers get the data state and, if
				// a connection snapshot exists, the signal level.
				if (GLASS_DATA_STATE == GLASS_WIFI_STATE_CONNECTED_WITHOUT_DATA
						|| GLASS_DATA_STATE == GLASS_WIFI_STATE_CONNECTED_WITH_DATA) {
					for (GlassWifiStateObserver observer : mStateObservers) {
						observer.onWifiStateChanged(GLASS_DATA_STATE);
					}

					if (curWifiInfo != null) {
						// calculateSignalLevel with 4 levels maps the dBm RSSI to 0..3; for
						// example, -50 dBm gives 3.
						int rssi = WifiManager.calculateSignalLevel(
								curWifiInfo.getRssi(), 4);
						for (GlassWifiRssiObserver observer : mRssiObservers) {
							observer.onWifiRssiChanged(rssi, GLASS_DATA_STATE);
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/************************************** observer */
	private List<GlassWifiStateObserver> mStateObservers = new ArrayList<GlassWifiStateObserver>();
	private List<GlassWifiRssiObserver> mRssiObservers = new ArrayList<GlassWifiRssiObserver>();
	private List<GlassWifiScanResultChangedObserver> mScanResultChangedObservers = new ArrayList<GlassWifiScanResultChangedObserver>();

	/************************************** construction */
	private static GMWifiInfoProvider sharedInstance = new GMWifiInfoProvider();

	public static GMWifiInfoProvider getInstance() {
		return sharedInstance;
	}

	/**
	 * Private, so the instance built eagerly for getInstance is the only one. The GMWifiHelper
	 * listener made here relays the helper's events to the scan-result observers.
	 */
	private GMWifiInfoProvider() {
		GMWifiHelper.getInstance().registerObserver(
				new GMWifiHelper.GlassWifiListObserver() {

					@Override
					public void onWifiStateChanged(int wifiState) {
						for (GlassWifiScanResultChangedObserver observer : mScanResultChangedObservers) {
							observer.onWifiStateChanged(wifiState);
						}
					}

					@Override
					public void onWifiListChanged(List<ScanResult> list) {
						for (GlassWifiScanResultChangedObserver observer : mScanResultChangedObservers) {
							observer.onWifiScanResultChanged(list);
						}
					}
				});
	}

	/**
	 * Later calls are ignored and keep the first context. The receiver is registered on that
	 * context, and finalize unregisters it from the same one.
	 */
	public void init(final Context context) {

		if (mContext != null) {
			Log.w(TAG, "GlassWifiInfoProvider has been inited!!!");
			return;
		}
		this.mContext = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// init receivers
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		// register
		context.registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// unregister
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/************************************** api */
	public WifiInfo getCurrWifiInfo() {
		// wifiManager is set by init, so this call needs init to have run first.
		curWifiInfo = wifiManager.getConnectionInfo();
		return curWifiInfo;
	}

	/**
	 * A new observer is called at once with the current data state, for example 0 before any probe
	 * has run, so it need not wait for the next event.
	 */
	public void registerWifiStateObserver(GlassWifiStateObserver observer) {
		if (!mStateObservers.contains(observer)) {
			mStateObservers.add(observer);

			observer.onWifiStateChanged(GLASS_DATA_STATE);
		}
	}

	public void unregisterWifiStateObserver(GlassWifiStateObserver observer) {
		if (mStateObservers.contains(observer)) {
			mStateObservers.remove(observer);
		}
	}

	/**
	 * The immediate callback happens only when a connection snapshot exists, that is after a
	 * CONNECTED broadcast or a getCurrWifiInfo call.
	 */
	public void registerWifiRSSIObserver(GlassWifiRssiObserver observer) {
		if (!mRssiObservers.contains(observer)) {
			mRssiObservers.add(observer);

			if (curWifiInfo != null) {
				int rssi = WifiManager.calculateSignalLevel(
						curWifiInfo.getRssi(), 4);
				observer.onWifiRssiChanged(rssi, GLASS_DATA_STATE);
			}
		}
	}

	public void unregisterWifiRssiObserver(GlassWifiRssiObserver observer) {
		if (mRssiObservers.contains(observer)) {
			mRssiObservers.remove(observer);
		}
	}

	/**
	 * The new observer immediately receives GMWifiHelper's current scan list.
	 */
	public void registerWifiScanResultChangedObserver(
			GlassWifiScanResultChangedObserver observer) {

		if (!mScanResultChangedObservers.contains(observer)) {
			mScanResultChangedObservers.add(observer);

			observer.onWifiScanResultChanged(GMWifiHelper.getInstance()
					.getWifiResults());
		}
	}

	public void unregisterWifiScanResultChangedObserver(
			GlassWifiScanResultChangedObserver observer) {

		if (mScanResultChangedObservers.contains(observer)) {
			mScanResultChangedObservers.remove(observer);
		}
	}

	/**
	 * True only when the latest probe got HTTP 200. WITHOUT_DATA, a disconnect, or no probe yet
	 * all give false.
	 */
	public boolean isWifiCapable() {

		if (GLASS_DATA_STATE == GLASS_WIFI_STATE_CONNECTED_WITH_DATA) {
			return true;
		}
		return false;
	}

	/************************************** processes */

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Fetches wifiManager from the broadcast's context if init has not set it.
		@Override
		public void onReceive(Context context, Intent intent) {

			// wifi manager
			if (wifiManager == null)
				wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

			// wifi state
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				if (connectivityManager == null)
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Asks for the Wi-Fi network specifically, so the state below describes Wi-Fi even
				// when another network is active.
				NetworkInfo mNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// Any state other than the four handled here, such as SUSPENDED or UNKNOWN, leaves
				// GLASS_WIFI_STATE unchanged.
				if ((mNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
						&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					GLASS_WIFI_STATE = GLASS_WIFI_STATE_CONNECTED;
					// This snapshot feeds the RSSI paths. It is taken only on CONNECTED and is
					// never cleared on disconnect.
					curWifiInfo = wifiManager.getConnectionInfo();
				} else if ((mNetworkInfo.getState() == NetworkInfo.State.CONNECTING)
						&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					GLASS_WIFI_STATE = GLASS_WIFI_STATE_CONNECTING;
				} else if ((mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED)
						&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					GLASS_WIFI_STATE = GLASS_WIFI_STATE_DISCONNECTED;
				} else if ((mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTING)
						&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					GLASS_WIFI_STATE = GLASS_WIFI_STATE_DISCONNECTING;
				}

				// timer_state stops repeated CONNECTED broadcasts from stacking extra timers. For
				// example, CONNECTED starts probing at 1 s and then every 5 s, and a later
				// CONNECTED while the timer is started does nothing.
				if (GLASS_WIFI_STATE == GLASS_WIFI_STATE_CONNECTED
						&& timer_state != TIMER_STATE_STARTED) {
					// A daemon timer, so it does not keep the process alive. Each start builds a
					// new Timer because a cancelled Timer cannot be rescheduled.
					checkWifiCapabilityTimer = new Timer(true);
					checkWifiCapabilityTimerTask = new CheckWifiCapabilityTimerTask();
					checkWifiCapabilityTimer.schedule(
							checkWifiCapabilityTimerTask, 1000, 5 * 1000);
					timer_state = TIMER_STATE_STARTED;
				}

				// Leaving CONNECTED stops probing and sets GLASS_DATA_STATE back to DISCONNECTED, so
				// isWifiCapable returns false until a new probe succeeds.
				if (GLASS_WIFI_STATE != GLASS_WIFI_STATE_CONNECTED
						&& timer_state == TIMER_STATE_STARTED) {
					checkWifiCapabilityTimer.cancel();
					checkWifiCapabilityTimerTask.cancel();
					timer_state = TIMER_STATE_CANCLED;
					GLASS_DATA_STATE = GLASS_WIFI_STATE_DISCONNECTED;
				}

				// Observers get the link state (0–3) here, while the handler sends them data
				// states (4 or 5).
				for (GlassWifiStateObserver observer : mStateObservers) {
					observer.onWifiStateChanged(GLASS_WIFI_STATE);
				}
			}
			// wifi rssi
			else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

				// The snapshot taken at connect time is refreshed, so the RSSI reported is the
				// current one.
				if (curWifiInfo != null) {
					curWifiInfo = wifiManager.getConnectionInfo();
					// Nothing is sent until a CONNECTED broadcast has set curWifiInfo. Observers
					// then get a level from 0 to 3 together with the current data state, which is
					// 0 before any probe.
					int rssi = WifiManager.calculateSignalLevel(
							curWifiInfo.getRssi(), 4);

					for (GlassWifiRssiObserver observer : mRssiObservers) {
						observer.onWifiRssiChanged(rssi, GLASS_DATA_STATE);
					}
				}
			}
		}
	};

	/************************************** interfaces */
	public interface GlassWifiStateObserver {
		/**
		 * Receives link states 0–3 from broadcasts, data states 4–5 from probes, and the current
		 * data state once on registration.
		 */
		public void onWifiStateChanged(int state);
	}

	public interface GlassWifiRssiObserver {
		/**
		 * rssi is a level from 0 to 3, and state is GLASS_DATA_STATE at the time of the event.
		 */
		public void onWifiRssiChanged(int rssi, int state);
	}

	public interface GlassWifiScanResultChangedObserver {
		/**
		 * Fed from GMWifiHelper through the listener registered in the constructor.
		 */
		public void onWifiScanResultChanged(List<ScanResult> list);

		/**
		 * wifiState is passed through unchanged from GMWifiHelper's callback.
		 */
		public void onWifiStateChanged(int wifiState);
	}

	/**
	 * Runs on the timer's thread and rechecks GLASS_WIFI_STATE on each tick. It skips the probe
	 * once the link has left CONNECTED, for example in the gap before the receiver cancels the
	 * timer.
	 */
	private class CheckWifiCapabilityTimerTask extends TimerTask {

		@Override
		public void run() {

			if (GLASS_WIFI_STATE == GLASS_WIFI_STATE_CONNECTED) {
				try {
					URL url = new URL(GMHttpUrl.checkNetworkConnection);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect and read each have a 5 s timeout, so a slow server cannot block this
					// timer thread.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// Any status other than 200, such as a 302 redirect, counts as connected
					// without data.
					if (conn.getResponseCode() == 200) {
						GLASS_DATA_STATE = GLASS_WIFI_STATE_CONNECTED_WITH_DATA;
					} else {
						GLASS_DATA_STATE = GLASS_WIFI_STATE_CONNECTED_WITHOUT_DATA;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Timeouts and other I/O failures also count as connected without data.
					GLASS_DATA_STATE = GLASS_WIFI_STATE_CONNECTED_WITHOUT_DATA;
				}
				// Sent after every probe, so observers hear the data state every 5 s even when it
				// has not changed.
				mHandler.sendEmptyMessage(GLASS_DATA_STATE_CHANGED);
			}
		}
	}
}
