/*
 * Checks the launcher's two ways into the main screen. With a login name and password stored, it
 * logs in with no input and opens Main, and the member then holds the server's user id. With
 * nothing stored, it opens Main after its delay and finishes itself.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.models.GMMember;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher. */
public class LaunchTest extends AppTestBase {

	@Test
	public void storedAccountLogsInSilentlyThenMainOpens() throws Exception {
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		nextScreen(logo, MainActivity.class);
		assertEquals("1001", GMMember.getInstance().getUserId());
	}

	@Test
	public void withoutAccountMainOpensAfterTwoSeconds() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// 1900 ms of looper time stays just short of the two-second delay, so no screen may have
		// started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(logo).getNextStartedActivity());
		nextScreen(logo, MainActivity.class);
		assertTrue(logo.isFinishing());
	}
}
