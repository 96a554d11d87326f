package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Mine jobs start after a login: the stored account logs in silently and Main opens. */
public abstract class MineTestBase extends AppTestBase {

	/**
	 * The launcher logs the stored account in silently, so no login screen is driven.
	 */
	protected MainActivity loggedInMain(String name, String password) throws Exception {
		GMMember.getInstance().setLoginName(name);
		GMMember.getInstance().setUserPwd(password);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		return nextScreen(logo, MainActivity.class);
	}

	/** Main after a login, on the Mine tab. */
	protected MainActivity mineTab(String name, String password) throws Exception {
		MainActivity main = loggedInMain(name, password);
		// Main asks for the profile; a tab opened before it comes asks again, and that late answer
		// would undo edits made meanwhile
		waitUntil("the member's profile", () -> !GMMember.getInstance().getHeadPicture().isEmpty());
		main.findViewById(R.id.mine_layout).performClick();
		// Idling lets the tab switch finish before the caller touches the Mine tab.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The screen the activity has just started, brought up, with its lifecycle to drive. */
	protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// taken only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Class names are compared so a wrong screen fails with both names shown.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** What the server now holds, asked as the app asks it (GET below /glass/ with the token). */
	protected static String serverGet(String path, String token) throws Exception {
		// The "Host" property must end with "/" because the path is appended directly.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("Host") + path).openConnection();
		c.setRequestProperty("Authorization", token);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bytes are gathered first and decoded once as UTF-8 at the end, so multibyte
		// characters are never split.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
