/*
 * Loads the agreement page into a WebView; the agree button hands the registration address to
 * whatever app handles a view intent and closes this screen.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;

/**
 * Shows the user agreement before registration; agreeing opens the registration page.
 */
public class DisclaimerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		setActionTitle(R.string.screen_disclaimer);

		WebView web_agreement = (WebView) findViewById(R.id.web_agreement);
		web_agreement.loadUrl(GMHttpUrl.agreementUrl);
	}

	@Override
	public void buttonOnclick(View v) {
		super.buttonOnclick(v);
		if (v.getId() == R.id.btn_agree) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GMHttpUrl.registerUrl)));
			// Finishing takes the agreement off the back stack, so coming back from registration
			// does not show it again.
			finish();
		}
	}
}
