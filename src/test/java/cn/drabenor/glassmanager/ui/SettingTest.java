/*
 * Opens the settings screen directly, with or without a prior silent login, and follows its rows.
 * Change password and About each start their screen. Unbinding the glasses either asks, unbinds on
 * the server and moves to activation help, or, with none bound, toasts and moves there at once.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 30: settings (reached by its intent only). */
public class SettingTest extends MineTestBase {

	@Test
	public void opensChangePasswordAndAboutThenUnbindsTheGlass() throws Exception {
		loggedInMain("13800000001", "alice123");
		final String token = GMMember.getInstance().getToken();
		// Built without an intent from Main; the login above gives it a member and a token for the
		// server calls.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		setting.findViewById(R.id.rl_changepwd).performClick();
		started(setting, ChangePwdActivity.class);
		setting.findViewById(R.id.rl_about).performClick();
		AboutActiivity about = started(setting, AboutActiivity.class).get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		// About shows the server host and the push connect address, both read from system
		// properties and joined by a newline.
		assertEquals(System.getProperty("Host") + "\n" + System.getProperty("mqttConnectUrl"),
				((TextView) about.findViewById(R.id.txt_url)).getText().toString());

		setting.findViewById(R.id.rl_delete_device).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		ActivationHelpActivity help = nextScreen(setting, ActivationHelpActivity.class);
		// The activation help screen must be started with startType 1, and afterwards the server's
		// device list must be empty.
		assertEquals(1, help.getIntent().getIntExtra("startType", 0));
		assertEquals("解绑成功，请重新激活眼镜", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		assertEquals(0, new JSONArray(serverGet("device/listdevice", token)).length());
	}

	@Test
	public void noGlassGoesToActivation() throws Exception {
		// Without a login there is no bound glass, so the delete row toasts and goes on to
		// activation help.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_delete_device).performClick();
		assertEquals("没有已绑定的眼镜", ShadowToast.getTextOfLatestToast());
		started(setting, ActivationHelpActivity.class);
		assertTrue(setting.isFinishing());
	}
}
