/*
 * Follows the register button. It opens the disclaimer screen, whose WebView loads the agreement
 * address. Agreeing hands the registration address to a VIEW intent and finishes the disclaimer.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: the register button shows the agreement; agreeing opens the registration page. */
public class RegisterEntryTest extends AppTestBase {

	@Test
	public void registerShowsTheAgreementThenAgreeingOpensTheRegistrationPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnRegister).performClick();
		DisclaimerActivity disclaimer = nextScreen(login, DisclaimerActivity.class);
		WebView agreement = (WebView) disclaimer.findViewById(R.id.web_agreement);
		assertEquals(GMHttpUrl.agreementUrl, shadowOf(agreement).getLastLoadedUrl());

		disclaimer.findViewById(R.id.btn_agree).performClick();
		// The page is opened through an intent rather than inside the app, so the test checks the
		// intent's action and data.
		Intent page = shadowOf(disclaimer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(GMHttpUrl.registerUrl, page.getDataString());
		assertTrue(disclaimer.isFinishing());
	}
}
