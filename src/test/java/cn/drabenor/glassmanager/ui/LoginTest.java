/*
 * Exercises the login form: logIn builds a fresh LoginActivity, fills both fields and clicks the
 * button, and each test checks what follows. A valid email must reach Main on its device tab, and
 * an empty or malformed name is refused with a toast. A wrong password shows the server's own
 * message, and the 201 answer shows a dialog and drops the stored account.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in on LoginActivity. */
public class LoginTest extends AppTestBase {
	private LoginActivity login;

	/**
	 * Keeps the built screen in login so later asserts and nextScreen look at the same instance;
	 * the click is what submits the two fields.
	 */
	private void logIn(String name, String pwd) {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(name);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(pwd);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void emailAndPasswordLogInThenMainOpensOnTheFirstTab() throws Exception {
		logIn("alice@example.com", "alice123");
		MainActivity main = nextScreen(login, MainActivity.class);
		assertEquals("1001", GMMember.getInstance().getUserId());
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(tab instanceof FragmentDevice);
		// The tab's view must hang directly under the content container, so a fragment that is
		// registered but not shown there fails.
		assertSame(main.findViewById(R.id.content), tab.getView().getParent());
	}

	@Test
	public void emptyFieldsAndANameThatIsNeitherPhoneNorEmailAreRefused() throws Exception {
		logIn("", "alice123");
		assertEquals(login.getString(R.string.alert_empty_username), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.edt_username)).setText("alice");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.edt_hint_userphoneormail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServersText() throws Exception {
		logIn("13800000001", "wrong1");
		// The server answers asynchronously, so the test polls until the latest toast equals the
		// server's text.
		waitUntil("the server's answer", () -> "用户名密码不正确".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void answer201ShowsItsMessageAndForgetsTheAccount() throws Exception {
		// a trial account stored on the phone: both it and 13800000001 hold glasses
		GMMember.getInstance().setAccountId("9001");
		logIn("13800000001", "alice123");
		waitUntil("the 201 dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txt_reminder)).getText().toString().contains("都已经绑定智能眼镜"));
		// the refused account is forgotten: the next start does not log in with it
		assertFalse(GMMember.getInstance().canLogin());
	}
}
