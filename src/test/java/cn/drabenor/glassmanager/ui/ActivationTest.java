package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.models.GMMember;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: activating (binding) a glass with a QR code that carries the account's tokens. */
public class ActivationTest extends DeviceTestBase {

	@Test
	public void activateGlass() throws Exception {
		openDeviceTabLoggedIn("13800000003", "carol123"); // no glass bound yet
		openWifiList(R.id.binding_glass);
		JSONObject qr = pickWithPassword(0, "secret123"); // after a new token
		assertEquals(1, qr.getInt("QRType"));
		assertEquals("HomeNet", qr.getString("SSID"));
		assertEquals("1003", qr.getString("userId"));
		// The QR carries the member's current mutable token, the one refreshed while the network
		// was picked, so the glass can act for this account.
		assertEquals(GMMember.getInstance().getMutabletoken(), qr.getString("mutableToken"));
		ActivityController<QRCodeActivity> screen = Robolectric.buildActivity(QRCodeActivity.class, qrIntent).setup();
		assertEquals(app.getString(R.string.binding_account_qr_tip),
				((TextView) screen.get().findViewById(R.id.txt_qrcodetip)).getText().toString());

		// Pausing before any glass has scanned must yield only the no-glass toast and start no
		// screen.
		screen.pause(); // left before the glass scanned the code
		waitUntil("no glass message", () -> "没有已绑定的眼镜".equals(toast()));
		assertNull(shadowOf(screen.get()).getNextStartedActivity());

		// Resumed and paused again after the server records the glass, so the check on pause now
		// finds it and opens the main screen.
		screen.resume();
		server.activateGlass(qr.getString("accessToken"), "SN0100", "C100"); // the glass scans it
		screen.pause();
		final Intent[] next = new Intent[1];
		// A one-element array holds the intent because the lambda may only capture effectively
		// final locals; the wait both polls for it and keeps it.
		waitUntil("MainActivity", () -> (next[0] = shadowOf(screen.get()).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The glass that scanned the code is now the first device the local provider lists.
		assertEquals("SN0100", GMGlassProvider.getInstance().getDevices(null, null).get(0).getSerialNo());
	}

	@Test
	public void activationNeedsLogin() throws Exception {
		openDeviceTab();
		click(R.id.binding_glass);
		assertEquals(app.getString(R.string.userinfo_needlogin), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.txt_reminder)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Start type 2 is what this path passes to the login screen.
		assertEquals(2, login.getIntExtra("startType", 0));
	}
}
