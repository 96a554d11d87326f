/*
 * Wraps the phone's WifiManager and ConnectivityManager in one shared instance. init stores the
 * services and registers a receiver for scan-result and Wi-Fi-state broadcasts, and that receiver
 * passes each broadcast on to every registered observer. Scan results are replaced as a whole on
 * each broadcast and kept for getWifiResults. Methods that use the managers or the context need
 * init to have run first; before init, registerObserver only records the observer.
 */
package cn.drabenor.glassmanager.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机的 Wi-Fi：扫描结果、Wi-Fi 开关状态、Wi-Fi 连接、热点。
 * 扫描结果和开关状态的变化通知给注册的 GlassWifiListObserver。
 * 观察者在 init 之前也可以注册。
 */
public class GMWifiHelper {

	// 加密类型，与 AddWiFiDialog 的选项一致
	private static final int WIFI_TYPE_NONE = 1;
	private static final int WIFI_TYPE_WEP = 2;
	private static final int WIFI_TYPE_WPA = 3;

	/**
	 * Created eagerly at class load, so getInstance never returns null, but the fields stay null
	 * until init.
	 */
	private static GMWifiHelper instance = new GMWifiHelper();

	private Context mContext;
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;
	private List<ScanResult> mWifiResults = new ArrayList<ScanResult>();
	private List<GlassWifiListObserver> mObservers = new ArrayList<GlassWifiListObserver>();

	public static GMWifiHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Broadcasts registered this way are delivered on the main thread, which is where
		// onReceive reads and replaces mWifiResults.
		context.registerReceiver(mReceiver, filter);
	}

	/**
	 * 注册后开始一次扫描，结果通过 onWifiListChanged 送达。
	 */
	public void registerObserver(GlassWifiListObserver observer) {
		// contains uses equals, so registering the same observer twice keeps one entry, and that
		// observer is notified once.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
		if (mWifiManager != null) {
			mWifiManager.startScan();
		}
	}

	public void unregisterObserver(GlassWifiListObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * 最近一次扫描的结果，没有时为空列表
	 */
	public List<ScanResult> getWifiResults() {
		return mWifiResults;
	}

	/**
	 * @return 1 不加密，2 WEP，3 WPA/WPA2
	 */
	public int getWifiType(ScanResult result) {
		// WEP is checked first. For example, "[WPA2-PSK-CCMP][ESS]" contains PSK and gives 3,
		// while "[ESS]" matches nothing and gives 1.
		String capabilities = result.capabilities;
		if (capabilities.contains("WEP")) {
			return WIFI_TYPE_WEP;
		} else if (capabilities.contains("PSK") || capabilities.contains("SAE")
				|| capabilities.contains("EAP")) {
			return WIFI_TYPE_WPA;
		}
		return WIFI_TYPE_NONE;
	}

	/**
	 * 手机是否已连上 Wi-Fi
	 */
	public boolean isWifiConnected() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 手机的热点是否已打开（读热点状态的粘性广播）
	 */
	public boolean isWLANSharingOn() {
		// With a null receiver nothing is registered; the call only returns the last sticky
		// broadcast, or null if none was sent.
		Intent state = mContext.registerReceiver(null, new IntentFilter(
				WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
		return state != null
				&& state.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE,
						WifiManager.WIFI_AP_STATE_DISABLED) == WifiManager.WIFI_AP_STATE_ENABLED;
	}

	public String getWifiApSSID() {
		WifiConfiguration config = mWifiManager.getWifiApConfiguration();
		// Returns "" when there is no hotspot configuration.
		return config == null ? "" : config.SSID;
	}

	public String getWifiApSharedKey() {
		WifiConfiguration config = mWifiManager.getWifiApConfiguration();
		return config == null ? "" : config.preSharedKey;
	}

	public void openWifi() {
		mWifiManager.setWifiEnabled(true);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// The stored list is replaced rather than updated, so a list obtained earlier from
				// getWifiResults keeps the older results.
				mWifiResults = mWifiManager.getScanResults();
				for (GlassWifiListObserver observer : mObservers) {
					observer.onWifiListChanged(mWifiResults);
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				for (GlassWifiListObserver observer : mObservers) {
					observer.onWifiStateChanged(wifiState);
				}
			}
		}
	};

	public interface GlassWifiListObserver {
		public void onWifiStateChanged(int wifiState);

		public void onWifiListChanged(List<ScanResult> list);
	}
}
