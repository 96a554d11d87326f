/*
 * Checks that Wi-Fi broadcasts on the phone reach observers registered with GMWifiInfoProvider:
 * scan results, the Wi-Fi on/off state, the signal strength and whether the link carries data. The
 * managers are Robolectric shadows, and broadcast receivers run only when the main looper is
 * idled, so every send is followed by an idle. The observer is registered before each test and
 * removed after it, so the singleton provider keeps no observer from a test that has finished. The
 * last test starts the stub app server while the capability checks run.
 */
package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.drabenor.glassmanager.stubserver.AppServer;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's scan results and Wi-Fi state reach the provider's observers as GlassManagerApp joins
 * GMWifiHelper and GMWifiInfoProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class GMWifiInfoProviderTest {

	/**
	 * The application Robolectric builds, used to send broadcasts and to reach the shadowed system
	 * services.
	 */
	private Application app;
	/**
	 * Set by the observer; stays null until a scan result arrives.
	 */
	private List<ScanResult> lastList;
	/**
	 * Starts at -1, a value that no WifiManager state constant takes, so a test can tell whether
	 * any state arrived.
	 */
	private int lastState = -1;

	/**
	 * Only records what it last received; the tests read these fields after idling the looper.
	 */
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
		// Registered on the singleton, the same instance the broadcasts reach.
		GMWifiInfoProvider.getInstance().registerWifiScanResultChangedObserver(observer);
	}

	@After
	public void tearDown() {
		// Removing it here keeps later tests from calling into this test object.
		GMWifiInfoProvider.getInstance().unregisterWifiScanResultChangedObserver(observer);
	}

	@Test
	public void scanResultsReachTheObserver() {
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The shadow WifiManager returns this one-entry list to anyone who asks for scan results.
		shadowOf(wifi).setScanResults(Collections.singletonList(home));

		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Running the queued receivers now makes delivery happen before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, lastList.size());
		assertEquals("Home", lastList.get(0).SSID);
	}

	@Test
	public void wifiTurnedOffReachesTheObserver() {
		// The state travels as an extra; WIFI_STATE_DISABLED has to arrive unchanged.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(WifiManager.WIFI_STATE_DISABLED, lastState);
	}

	/** The phone's Wi-Fi link as the system tells it, with the signal the link has. */
	private void link(NetworkInfo.State state, int rssi) {
		// Registers Wi-Fi network info whose detailed state has the same name as the simple state
		// (CONNECTED maps to DetailedState.CONNECTED), then sets the connection info's RSSI, so
		// both managers describe the same link.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void linkSignalAndDataFollowTheWifi() throws Exception {
		GMWifiInfoProvider provider = GMWifiInfoProvider.getInstance();
		// joined to this test's application as at the app's start, before any broadcast
		ReflectionHelpers.setField(provider, "mContext", null);
		// Clearing both fields lets init take this test's application and its WifiManager instead
		// of ones left over from earlier.
		ReflectionHelpers.setField(provider, "wifiManager", null);
		provider.init(app);
		link(NetworkInfo.State.CONNECTED, -90);
		// The current info comes from the shadowed WifiManager, so the -90 set by link comes back.
		assertEquals(-90, provider.getCurrWifiInfo().getRssi());

		AppServer.start();
		try {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The capable flag is not set during the broadcast itself, so the loop idles the
			// looper and sleeps 20 ms up to 500 times, about ten seconds in all, until the flag
			// turns true.
			for (int i = 0; i < 500 && !provider.isWifiCapable(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue(provider.isWifiCapable());
			// the signal gets stronger: the level observers get is worked out from the new reading
			// (Robolectric's calculateSignalLevel gives the same level for any reading)
			link(NetworkInfo.State.CONNECTED, -40);
			// The new reading, -40, is both in the connection info and in the broadcast extra.
			app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
			shadowOf(Looper.getMainLooper()).idle();
			// curWifiInfo is read by reflection to show that the stored info now holds the -40
			// reading.
			assertEquals(-40, ((WifiInfo) ReflectionHelpers.getField(provider, "curWifiInfo")).getRssi());
			// the link goes: no data either
			link(NetworkInfo.State.DISCONNECTED, -127);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			// After DISCONNECTED a single idle is enough, with no wait, for the flag to drop to
			// false.
			assertFalse(provider.isWifiCapable());
		} finally {
			// Stopped in finally, so a failed assertion still leaves no server running for later
			// tests.
			AppServer.stop();
		}
	}
}
