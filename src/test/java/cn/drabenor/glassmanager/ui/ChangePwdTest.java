package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 27: change password. */
public class ChangePwdTest extends MineTestBase {

	private ChangePwdActivity change(String oldPwd, String newPwd) throws Exception {
		loggedInMain("13800000001", "alice123");
		ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edt_oldpwd)).setText(oldPwd);
		((EditText) screen.findViewById(R.id.edt_newpwd)).setText(newPwd);
		((EditText) screen.findViewById(R.id.edt_repeatpwd)).setText(newPwd);
		screen.findViewById(R.id.btn_changepwd).performClick();
		return screen;
	}

	@Test
	public void newPasswordLogsInOnTheNextLaunch() throws Exception {
		ChangePwdActivity screen = change("alice123", "alice456");
		nextScreen(screen, LoginActivity.class);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

		// the next launch: the app reads the stored account and logs in silently
		String oldToken = GMMember.getInstance().getToken();
		GMMember.getInstance().initMember(app);
		nextScreen(Robolectric.buildActivity(LogoActivity.class).setup().get(), MainActivity.class);
		assertNotEquals(oldToken, GMMember.getInstance().getToken());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		final ChangePwdActivity screen = change("alice999", "alice456");
		waitUntil("answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(screen).getNextStartedActivity());
		// the form is given back, to correct and send again
		assertTrue(screen.findViewById(R.id.edt_oldpwd).isEnabled());
		assertTrue(screen.findViewById(R.id.btn_changepwd).isEnabled());
	}
}
