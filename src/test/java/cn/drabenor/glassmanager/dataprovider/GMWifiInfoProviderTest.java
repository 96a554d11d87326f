package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's scan results and Wi-Fi state reach the provider's observers as GlassManagerApp joins
 * GMWifiHelper and GMWifiInfoProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class GMWifiInfoProviderTest {

	private Application app;
	private List<ScanResult> lastList;
	private int lastState = -1;

	private GMWifiInfoProvider.GlassWifiScanResultChangedObserver observer =
			new GMWifiInfoProvider.GlassWifiScanResultChangedObserver() {
		@Override
		public void onWifiScanResultChanged(List<ScanResult> list) {
			lastList = list;
		}

		@Override
		public void onWifiStateChanged(int wifiState) {
			lastState = wifiState;
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GMWifiInfoProvider.getInstance().registerWifiScanResultChangedObserver(observer);
	}

	@After
	public void tearDown() {
		GMWifiInfoProvider.getInstance().unregisterWifiScanResultChangedObserver(observer);
	}

	@Test
	public void scanResultsReachTheObserver() {
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.singletonList(home));

		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, lastList.size());
		assertEquals("Home", lastList.get(0).SSID);
	}

	@Test
	public void wifiTurnedOffReachesTheObserver() {
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(WifiManager.WIFI_STATE_DISABLED, lastState);
	}
}
