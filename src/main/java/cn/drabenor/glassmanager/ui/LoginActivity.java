/*
 * Login screen. Each time it is created it clears the MQTT topic subscriptions, sends the
 * disconnect action to GMMqttService and registers itself with WorkflowManager. A layout listener
 * switches between two sets of login and register buttons, depending on whether the soft keyboard
 * appears to be open. A login runs a chain of requests through one listener: login, new access
 * token, subscribe IP, then device list, after which MainActivity starts and this screen finishes.
 * The register buttons open DisclaimerActivity.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.mqtt.GMMqttHelper;
import cn.drabenor.glassmanager.mqtt.GMMqttService;
import cn.drabenor.glassmanager.util.MyGlassUtil;
import cn.drabenor.glassmanager.util.WorkflowManager;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class LoginActivity extends BaseActivity {
	public final String TAG = LoginActivity.class.getSimpleName();
	public static final String STARTTYPE = "startType"; //启动类型
	public static final int StartFromMain = 1; //从Main界面启动
	public static final int StartFromMine = 2; //从mine界面启动
	
	private RelativeLayout rl_progress;

	private EditText edt_username;
	private EditText edt_pwd;
	private long mExitTime = 0;
	private Button btnLogin = null;
	private Button btnRegister = null;
	private Button btnLogin_softinput;
	private Button btnRegister_softinput;
	private LinearLayout ll_parent,ll_top,ll_softhide,ll_softinput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setActionTitle(R.string.btn_login);
		showBackIcon(false);
		
		actionbar.dismissUpdateMsg();
		
		// The topics are cleared and the disconnect is sent on every creation of this screen,
		// before any login request is made.
		GMMqttHelper.getInstance().clearSubscribeTopics();
		Intent mqttServiceIntent = new Intent(this, GMMqttService.class);
		mqttServiceIntent.setAction("android.intent.action.MQTT_DISCONNECT");
		startService(mqttServiceIntent);
		
		WorkflowManager.pushActivity(this);
		
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_top= (LinearLayout) findViewById(R.id.ll_top);
		ll_softhide= (LinearLayout) findViewById(R.id.ll_softhide);
		ll_softinput= (LinearLayout) findViewById(R.id.ll_softinput);
		//根据布局高度差判断软键盘是否弹出
        ll_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view spans the whole window, but ll_parent shrinks when the keyboard
                // resizes the layout. For example, a root of 1920 and a parent of 1100 give a diff
                // of 820, which is over 200, so the keyboard layout is shown. A parent of 1850
                // gives 70 and the normal layout. Part of the diff is always taken up by window
                // decoration, which is why there is a 200 pixel margin.
                int rootH = ll_parent.getRootView().getHeight();
                int height = ll_parent.getHeight();
                int diff = rootH - height;
                Log.i("login","onGlobalLayout  rootH " + rootH + "  height:" + height+" diff:"+diff);
                if(diff>200) {//显示
                	ll_softinput.setVisibility(View.VISIBLE);
                	ll_softhide.setVisibility(View.GONE);
                	ll_top.setVisibility(View.GONE);
                }else{//隐藏
                	ll_softinput.setVisibility(View.GONE);
                	ll_softhide.setVisibility(View.VISIBLE);
                	ll_top.setVisibility(View.VISIBLE);
                }
            }
         });
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	private void initView() {
		// The views are looked up in onResume rather than onCreate, so each resume binds them
		// again.
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		
		btnLogin_softinput = (Button) findViewById(R.id.btnLogin_softinput);
		btnRegister_softinput = (Button) findViewById(R.id.btnRegister_softinput);
	}

	@Override
	public void buttonOnclick(View view) {
		switch (view.getId()) {
		case R.id.btnLogin:
		case R.id.btnLogin_softinput:
			gotoLogin();
			
			break;
		case R.id.btnRegister:
		case R.id.btnRegister_softinput:
			startActivity(new Intent(this, DisclaimerActivity.class));
			break;
		default:
			break;
		}
	}

	private void gotoLogin() {
		// The fields are null until initView has run in onResume. Until then a login attempt does
		// nothing.
		if (edt_username != null && edt_pwd != null && btnLogin != null) {
			String loginname = edt_username.getText().toString().trim();
			String pwd = edt_pwd.getText().toString().trim();
		
			if (!TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(pwd)) {
				boolean bUserPhone = MyGlassUtil.isPhone(loginname);
				boolean bUserEmail = MyGlassUtil.isEmail(loginname);
				// The name must pass either the phone check or the email check. Otherwise a hint
				// is shown and no request is sent.
				if((bUserPhone == false) && (bUserEmail == false)){
					showMsg(getResources().getString(R.string.edt_hint_userphoneormail));
					return;
				}
				// 登录
				new GMMember();
				// The credentials go onto the GMMember singleton, and that same object is passed
				// to Login and to every later request in the chain.
				GMMember.getInstance().setUserPwd(pwd);
				GMMember.getInstance().setLoginName(loginname);
				Log.i(TAG, GMMember.getInstance().getAccountId());
				MHttpService.getInstance().Login(new LoginResponseListener(), GMMember.getInstance());
			} else {
				// 提示不能为空
				showMsg(getString(R.string.alert_empty_username));
			}
		}
	}
	
	/**
	 * Passing this listener to each follow-up request makes every success code move the chain one
	 * step on. The progress overlay stays visible from onStart until a failure, the many-device
	 * dialog, or the device-list success, which leaves the screen.
	 */
	private class LoginResponseListener implements IResponseListener{

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			switch (code) {
			case HttpMessage.MSG_LOGIN_SUCCESS: // login succeeded
				// The token request is given the member singleton, not the response value.
				MHttpService.getInstance().getNewToken(this,GMMember.getInstance());
				break;
			// The message text comes from the response value. The cancel button is hidden, and the
			// confirm callback uses the same base onCancle handling as cancel.
			case HttpMessage.MSG_LOGIN_MOREDEVICE: // both accounts already bound to glasses
				rl_progress.setVisibility(View.GONE);
				MyDialog dialog = new MyDialog(LoginActivity.this, new MyDialog.OnCustomDialogListener() {
					@Override
					public void onConfirm() {
						super.onCancle();
					}

					@Override
					public void onCancle() {
						super.onCancle();
						
					}
				});
				dialog.setReminderText(value.toString());
				dialog.setCancleVisible(false);
				dialog.show();
				break;
				
			case HttpMessage.MSG_GET_NEWACCESSTOKEN_SUCCESS: // new access token received
				// The token response value is cast to GMMember, and its user id is what gets
				// stored.
				GMMember.getInstance().storeInNative(((GMMember) value).getUserId());
				MHttpService.getInstance().getVideoCallRequest().getSubscribeIp(this);
				break;
				
			case HttpMessage.MSG_GETSUBSCRIBE_SUCCESS: // subscribe ip received
				MHttpService.getInstance().getDeviceList(this,GMMember.getInstance());
				Log.d(TAG, "LoginActivity --> getDeviceList" );
				
				break;
				
			case HttpMessage.MSG_GET_DEVICELIST_SUCCESS: // device list received
				// MainActivity's onResume checks this flag, switches to the first tab and then
				// clears the flag.
				GMMember.getInstance().setPreTab1(true);//登录成功后，第一次显示第一个tab
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				LoginActivity.this.finish();
				break;	
				
			default:
				// Failure text is shown only when the value is non-null and non-empty. In every
				// failure case the overlay is hidden so the user can try again.
				if(value != null){
					if(!value.toString().isEmpty()){
						showMsg(value.toString());
					}
				}			
				rl_progress.setVisibility(View.GONE);
				break;
			}			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the overlay on pause means a screen left mid-request, for example when
		// MainActivity or the disclaimer starts, does not show the spinner when the user comes
		// back.
		rl_progress.setVisibility(View.GONE);
	}
}
