/*
 * The settings screen. buttonOnclick handles three rows: remove the bound glass, change password,
 * and about. Removal takes the first stored SmartGlass and asks for confirmation. Only then is the
 * unbind request sent through MHttpService. A successful unbind, like finding no device at all,
 * leads to reActivation, which opens the activation video and closes this screen. Experience
 * members are asked to log in instead of reaching the change-password screen.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
	private RelativeLayout rl_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setActionTitle(R.string.txt_mine_setting);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
	}

	@Override
	public void buttonOnclick(View v) {
		super.buttonOnclick(v);
		switch (v.getId()) {
		case R.id.rl_delete_device:
			// Only the first device in the list is offered for removal.
			ArrayList<SmartGlass> list_device = GMGlassProvider.getInstance().getDevices(null, null);
			if (list_device != null && list_device.size() > 0) {
				SmartGlass sglass = list_device.get(0);
				showDialog(sglass);
			} else {
				showMsg(R.string.msg_nodevice);
				// With nothing to unbind, the user goes straight back to activation.
				reActivation();
			}
			break;

		case R.id.rl_changepwd:
			if (GMMember.getInstance().isExperience()) {
				showLoginDialog(R.string.userinfo_needlogin);
			} else {
				Intent intent = new Intent(SettingActivity.this,
						ChangePwdActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_about:
		    startActivity(new Intent(this,AboutActiivity.class));
			break;
		default:
			break;
		}
	}

	private void showLoginDialog(int resid) {
		MyDialog myDialog = new MyDialog(this,
				new MyDialog.OnCustomDialogListener() {

					@Override
					public void onConfirm() {
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						// StartFromMine tells LoginActivity that the request came from this
						// screen.
						intent.putExtra(LoginActivity.STARTTYPE, LoginActivity.StartFromMine);
						startActivity(intent);
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
		myDialog.setReminderText(resid);
		myDialog.show();
	}

	private void showDialog(final SmartGlass sglass) {
		MyDialog myDialog = new MyDialog(this,
				new MyDialog.OnCustomDialogListener() {

					@Override
					public void onConfirm() {
						// The network request is made only on confirm. Cancel just defers to the
						// default listener behaviour.
						MHttpService.getInstance().removeGlass(
								new RemoveDeviceRequestListener(), sglass);
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
		myDialog.setReminderText(R.string.txt_closemqtt);
		myDialog.show();
	}

	private void reActivation() {
		Intent intent = new Intent(this, ActivationHelpActivity.class);
		// startType 1 makes ActivationHelpActivity's back button open LoginActivity.
		intent.putExtra("startType", 1);
		startActivity(intent);
		finish();
	}

	private class RemoveDeviceRequestListener implements IResponseListener {
		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			// The progress view is hidden before the code is checked, so it never stays visible
			// whatever the result.
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			case HttpMessage.MSG_UNBIND_GLASS_SUCCESS: // 解绑成功
				showMsg(getString(R.string.msg_reactivation));
				reActivation();
				break;
			default:
				// Any other code is shown to the user as value's text, so value must not
				// be null here.
				showMsg(value.toString());
				break;
			}
		}
	}
}
