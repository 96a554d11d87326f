/*
 * Lets the signed-in member change their password. The button handler checks the three fields,
 * locks the form, and sends the old and new password through MHttpService. PwdRequestListener then
 * handles the reply: on success it stores the new password on the GMMember singleton and opens the
 * login screen. On any other code it shows the server's text and unlocks the form.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;

public class ChangePwdActivity extends BaseActivity {
	private Button btn_update_pwd = null;
	private GMMember member = null;
	private EditText edt_oldpwd, edt_newpwd,edt_repeatpwd;
	private RelativeLayout rl_progress;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	private void initView() {
		setActionTitle(R.string.txt_change_password);
		rl_progress=(RelativeLayout)findViewById(R.id.rl_progress);
		edt_oldpwd = (EditText) findViewById(R.id.edt_oldpwd);
		edt_newpwd = (EditText) findViewById(R.id.edt_newpwd);
		edt_repeatpwd=(EditText)findViewById(R.id.edt_repeatpwd);
		btn_update_pwd = (Button) findViewById(R.id.btn_changepwd);
	}

	@Override
	public void buttonOnclick(View view) {
		super.buttonOnclick(view);
		switch (view.getId()) {
		case R.id.btn_changepwd:
			// Values are trimmed, so a field holding only spaces counts as empty and surrounding
			// spaces never reach the server.
			String oldpwd = edt_oldpwd.getText().toString().trim();
			String newpwd = edt_newpwd.getText().toString().trim();
			String repeatpwd = edt_repeatpwd.getText().toString().trim();
			if (TextUtils.isEmpty(oldpwd)||TextUtils.isEmpty(newpwd)||TextUtils.isEmpty(repeatpwd)) {
				showMsg(getString(R.string.alert_empty_username));
				break;
			}
			member = GMMember.getInstance();
			// The checks run in order and each stops at the first failure: empty fields, new equal
			// to old, repeat mismatch, then length. For example, old and new both 'abc123' clears
			// the two new fields without reaching the length check.
			if (newpwd.equals(oldpwd)) {
				showMsg(getString(R.string.alert_oldequalnew));
				edt_newpwd.setText("");
				edt_repeatpwd.setText("");
				edt_newpwd.setFocusable(true);
				break;
			}
			if (!newpwd.equals(repeatpwd)) {
				showMsg(getString(R.string.alert_resume_pwd));
				edt_repeatpwd.setSelection(repeatpwd.length());
				edt_repeatpwd.setFocusable(true);
				break;
			}
			// Accepts 6 to 20 characters inclusive, so 'abcde' (5) is rejected and a 20-character
			// password passes.
			if (newpwd.trim().length() < 6||newpwd.trim().length() > 20) {
				showMsg(getString(R.string.alert_error_pwdlength));
				edt_newpwd.setSelection(repeatpwd.length());
				edt_newpwd.setFocusable(true);
				break;
			}
			// The form is locked before the request so a second tap cannot send it again; only the
			// failure branch of PwdRequestListener unlocks it.
			setBtnVisible(false);
			MHttpService.getInstance().updatePwd(new PwdRequestListener(),
					oldpwd, newpwd);
			break;
		default:
			break;
		}
	}
	private void setBtnVisible(boolean iscando){
		edt_oldpwd.setFocusableInTouchMode(iscando);
		edt_oldpwd.setEnabled(iscando);
		edt_newpwd.setEnabled(iscando);
		edt_newpwd.setFocusableInTouchMode(iscando);
		edt_repeatpwd.setEnabled(iscando);
		edt_repeatpwd.setFocusableInTouchMode(iscando);
		btn_update_pwd.setClickable(iscando);
		btn_update_pwd.setFocusable(iscando);
		btn_update_pwd.setEnabled(iscando);
		
	}

	private class PwdRequestListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			// password changed successfully
			case HttpMessage.MSG_UPDATEPWD_SUCCESS:
				// The new password is read back from the field, which is disabled while the
				// request runs, so it matches what was sent.
				GMMember.getInstance().setUserPwd(edt_newpwd.getText().toString().trim());
				Intent exitIntent = new Intent(ChangePwdActivity.this,
						LoginActivity.class);
				startActivity(exitIntent);
				showMsg(getString(R.string.msg_changepwd_success));
				finish();
				break;
			default:
				showMsg(value.toString());
				setBtnVisible(true);
				break;
			}
		}
	}
}
