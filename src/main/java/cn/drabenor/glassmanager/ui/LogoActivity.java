/*
 * Startup screen. If GMMember says a stored login is possible, it runs the login, token,
 * subscribe-IP and device-list chain, and then opens MainActivity. If not, it opens MainActivity
 * after a 2000 ms delay. It finishes itself in both cases.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;

public class LogoActivity extends BaseActivity {
	private static final String TAG = LogoActivity.class.getSimpleName();
	
	private RelativeLayout rl_progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		if (GMMember.getInstance().canLogin()) {
			Log.d(TAG, "canLogin...");
			MHttpService.getInstance().Login(new LoginResponseListener(), GMMember.getInstance());
		} else {
			// The Runnable is posted to a Handler created on the main thread and runs once, two
			// seconds later.
			new Handler().postDelayed(new Runnable() {
                 public void run() {
                     Intent intent = new Intent(LogoActivity.this, MainActivity.class);
                     startActivity(intent);
                     LogoActivity.this.finish();
                 }
             }, 2000);
		}
	}
	
	private class LoginResponseListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			switch (code) {
			case HttpMessage.MSG_LOGIN_SUCCESS: // login succeeded
				Log.d(TAG, "HttpMessage.MSG_LOGIN_SUCCESS");
				// A new listener instance is used for each step. This works the same as reusing
				// one, because the listener keeps no state of its own.
				MHttpService.getInstance().getNewToken(new LoginResponseListener(),(GMMember) value);
				break;
			case HttpMessage.MSG_GET_NEWACCESSTOKEN_SUCCESS: // new access token received
				Log.d(TAG, "HttpMessage.MSG_GET_NEWACCESSTOKEN_SUCCESS");
				// As in LoginActivity, the user id stored here is taken from the token response
				// value cast to GMMember.
				GMMember.getInstance().storeInNative(((GMMember) value).getUserId());
				MHttpService.getInstance().getVideoCallRequest().getSubscribeIp(this);
				break;
			case HttpMessage.MSG_GETSUBSCRIBE_SUCCESS: // subscribe ip received
				Log.d(TAG, "HttpMessage.MSG_GETSUBSCRIBE_SUCCESS");
				MHttpService.getInstance().getDeviceList(new LoginResponseListener(), GMMember.getInstance());
				Log.d(TAG, "LogoActivity --> getDeviceList" );
				break;
				
			// No case handles the device-list success code, so that success lands here like any
			// failure. Either way MainActivity opens and this screen finishes.
			default:
				Log.d(TAG, "default");
				rl_progress.setVisibility(View.GONE);
				Intent i = new Intent(LogoActivity.this, MainActivity.class);
				startActivity(i);
				LogoActivity.this.finish();
				break;
			}
		}
	}
	
}
