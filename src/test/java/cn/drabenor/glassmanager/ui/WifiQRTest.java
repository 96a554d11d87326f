/*
 * Tests how Wi-Fi details reach the glasses, using DeviceTestBase helpers for the device tab, the
 * Wi-Fi list and a simulated Bluetooth link. On the QR path, the picked network, password and type
 * become a JSON payload shown on a QR screen, and the password is saved per SSID. Over Bluetooth,
 * the same details go out as a CONNECTING_WIFI command, and the glasses' reply sets the row's
 * state text. Other cases cover a short password, a hidden network typed by hand, the phone's
 * hotspot and Wi-Fi being off.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMWifiInfoDBProvider;
import cn.drabenor.glassmanager.models.SmartGlass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 9 and 11: Wi-Fi for the glasses, as a QR code or over Bluetooth. */
public class WifiQRTest extends DeviceTestBase {

	// job 9: Device tab, Wi-Fi list (QRType 0), a password, the QR screen; the password is kept
	@Test
	public void wifiByQRCode() throws Exception {
		openWifiList(R.id.connect_wifi);
		JSONObject qr = pickWithPassword(0, "secret123");
		// The QR screen is built from qrIntent, so it shows the payload that the list passed on.
		QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, qrIntent).setup().get();
		assertEquals("HomeNet", ((TextView) screen.findViewById(R.id.txt_ssid)).getText().toString());
		assertNotNull(((ImageView) screen.findViewById(R.id.img_qr)).getDrawable());
		assertEquals(0, qr.getInt("QRType"));
		assertEquals("HomeNet", qr.getString("SSID"));
		assertEquals("secret123", qr.getString("wifiPassword"));
		assertEquals(3, qr.getInt("wifiType"));

		// Tapping the same network again must refill the dialog with the password saved by the
		// first pick.
		tapNetwork(0); // the saved password comes back
		assertEquals("secret123", ((EditText) ShadowDialog.getLatestDialog()
				.findViewById(R.id.edit_password)).getText().toString());
	}

	// job 9: a password under 8 characters is refused
	@Test
	public void shortPasswordRefused() throws Exception {
		openWifiList(R.id.connect_wifi);
		tapNetwork(0);
		EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_password);
		// Seven characters is one short of the minimum of eight, so the field is cleared and no
		// screen starts.
		password.setText("1234567");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("Wi-Fi密码不能少于8位", toast());
		assertEquals("", password.getText().toString());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// job 9: a hidden network added by hand; its password is kept
	@Test
	public void hiddenNetworkAddedByHand() throws Exception {
		openWifiList(R.id.connect_wifi);
		list.findViewById(R.id.addbutton).performClick();
		// Confirming the empty add dialog is refused with the name-required toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("请输入Wi-Fi名称", toast());

		addByHand("Hidden5G", "hidden123");
		JSONObject qr = qrContent();
		assertEquals("Hidden5G", qr.getString("SSID"));
		assertEquals("hidden123", qr.getString("wifiPassword"));
		assertEquals(3, qr.getInt("wifiType"));
		// The typed password is stored under its SSID, as it is for a network picked from the
		// list.
		assertEquals("hidden123", GMWifiInfoDBProvider.getInstance().getPwdBySSID("Hidden5G"));
	}

	/** The add-network dialog filled in: a WPA network with the name and password. */
	private void addByHand(String ssid, String password) {
		// The spinner's selection listener runs through the main looper, so idling lets the dialog
		// react to position 2 before the password is typed.
		list.findViewById(R.id.addbutton).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_ssid)).setText(ssid);
		Spinner type = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_wifitype);
		type.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_wifi_password)).setText(password);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
	}

	// job 9: phone off Wi-Fi with its hotspot on: the hotspot goes to the glasses
	@Test
	public void phoneHotspot() throws Exception {
		// The phone is off Wi-Fi, its hotspot is configured, and a sticky broadcast says the
		// hotspot is on. Being sticky, it still reaches a receiver registered afterwards, such as
		// the list screen opened next.
		phoneOffWifi();
		WifiConfiguration ap = new WifiConfiguration();
		ap.SSID = "MyPhoneAP";
		ap.preSharedKey = "appass123";
		wifiManager.setWifiApConfiguration(ap);
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_ENABLED));
		openWifiList(R.id.connect_wifi);
		// The screen offers the hotspot in a dialog; choosing it puts the hotspot's name and key
		// into the QR payload.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_open_ap).performClick();
		JSONObject qr = qrContent();
		assertEquals("MyPhoneAP", qr.getString("SSID"));
		assertEquals("appass123", qr.getString("wifiPassword"));
		assertEquals(3, qr.getInt("wifiType"));
	}

	// job 9: Wi-Fi off asks to turn it on
	@Test
	public void wifiOffAsksToTurnItOn() throws Exception {
		phoneOffWifi();
		wifiManager.setWifiEnabled(false);
		openWifiList(R.id.connect_wifi);
		// The turn-on prompt appears asynchronously, so the test waits for a dialog that has a
		// confirm button.
		waitUntil("Wi-Fi dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		// Confirming turns Wi-Fi on and closes the prompt, while the list screen stays open.
		assertTrue(wifiManager.isWifiEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the list comes in view
		assertFalse(list.isFinishing());
	}

	// job 11: Wi-Fi over Bluetooth (QRType 2): CONNECTING_WIFI, then the row's state text
	@Test
	public void wifiOverBluetooth() throws Exception {
		openDeviceTab();
		connectGlasses();
		// Connecting makes the app send GET_DEVICE_INFO first; reading it here leaves the Wi-Fi
		// request as the next message.
		glassReads(); // GET_DEVICE_INFO
		openWifiList(R.id.rl_wifi);
		assertEquals(View.VISIBLE, list.findViewById(R.id.bt_wifi_hint).getVisibility());
		tapNetwork(0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_password)).setText("secret123");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();

		JSONObject request = glassReads();
		assertEquals("CONNECTING_WIFI", request.getString("command"));
		// The Wi-Fi details travel as a JSON string inside the command's data field, so they are
		// parsed a second time.
		JSONObject wifi = new JSONObject(request.getString("data"));
		assertEquals("HomeNet", wifi.getString("ssid"));
		assertEquals("secret123", wifi.getString("password"));
		assertEquals(3, wifi.getInt("wifitype"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the row is in view
		assertEquals("正在连接…", rowState(0));

		// A reply of 0 must switch the row to the connected text and store the SSID on the glass
		// model.
		glassSends("CONNECTING_WIFI", "response", "0");
		waitUntil("connected", () -> "已连接".equals(rowState(0)));
		assertEquals("HomeNet", SmartGlass.getInstance().getWifiSSID());

		// a hidden network added by hand goes the same way, with no QR screen
		addByHand("Hidden5G", "hidden123");
		wifi = new JSONObject(glassReads().getString("data"));
		assertEquals("Hidden5G", wifi.getString("ssid"));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// job 11: the glasses cannot join (wrong password); without the glasses the row only says so
	@Test
	public void wifiOverBluetoothFails() throws Exception {
		openDeviceTab();
		click(R.id.rl_wifi);
		assertEquals("眼镜未连接", toast());

		connectGlasses();
		glassReads(); // GET_DEVICE_INFO
		openWifiList(R.id.rl_wifi);
		tapNetwork(0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_password)).setText("wrongpass");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("CONNECTING_WIFI", glassReads().getString("command"));
		// A reply of 2 must give the row the authentication error text instead.
		glassSends("CONNECTING_WIFI", "response", "2");
		waitUntil("auth error", () -> "身份验证出现问题".equals(rowState(0)));
	}

	/**
	 * Replaces the connectivity service's Wi-Fi entry with a disconnected one, so the app sees the
	 * phone off Wi-Fi.
	 */
	private void phoneOffWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
	}
}
