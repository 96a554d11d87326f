/*
 * Shared base for the app's activities: registers each instance with the application, binds the
 * optional action bar after the layout loads, and reacts to two local broadcasts. The ROM update
 * receiver lives from onCreate to onDestroy and shows an update notice on the action bar. The GPS
 * receiver is registered only between onResume and onPause, so only the foreground activity shows
 * the prompt to open location settings.
 */
package cn.drabenor.glassmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.mqtt.GMMqttUtil;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.view.ActionBarView;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class BaseActivity extends FragmentActivity {
	
	public static final String TURN_GPS_ON_ACTION = "android.glassmanager.gps.turnon.action"; 
	
	/**
	 * Null when the layout has no view with id actionbar; the helper methods below then do
	 * nothing.
	 */
	public ActionBarView actionbar;
	
	/**
	 * Created on the first GPS broadcast and reused for later ones.
	 */
	private MyDialog mGPSDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlassManagerApp.sharedInstance().addActivity(this);
		IntentFilter updateFilter = new IntentFilter(GMMqttUtil.ACTION_ROM_UPDATE);
		// Registered for the whole activity lifetime, so update notices reach the action bar even
		// while paused; removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(ROMUpdateReceiver, updateFilter);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		try {
			actionbar = (ActionBarView) findViewById(R.id.actionbar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setActionTitle(int rid){
		if( actionbar != null ){
			actionbar.setTitle(rid);
		}
	}
	
	public void showBackIcon(boolean show) {
		if( actionbar != null ){
			actionbar.showBackIcon(show);
		}
	}
	
	public void showAddIcon(boolean show){
		if( actionbar != null ){
			actionbar.showAddIcon(show);
		}
	}
	
	public void showSubmit(boolean show){
		if(actionbar != null){
			actionbar.showSubmit(show);
		}
	}
	
	/**
	 * Only the back image is handled; it finishes the activity, and other ids are ignored.
	 */
	public void buttonOnclick(View v){
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		}
	}
	
	public void showMsg(int resid){
		showMsg(getString(resid));
	}
	
	public void showMsg(String msg){
		Toast.show(this, msg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter TurngpsFilter = new IntentFilter(TURN_GPS_ON_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(TURNGPSReceiver, TurngpsFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(TURNGPSReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlassManagerApp.sharedInstance().removeActivity(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ROMUpdateReceiver);
	}
	
	BroadcastReceiver ROMUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(GMMqttUtil.ACTION_ROM_UPDATE)){
				if(actionbar != null){
					actionbar.showUpdateMsg();
				}
			}
		}
	};
	
	BroadcastReceiver TURNGPSReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BaseActivity.TURN_GPS_ON_ACTION)){
				if(mGPSDialog == null){
					// The dialog is bound to this activity, which is safe to show because the
					// receiver is only registered while the activity is resumed.
					mGPSDialog = new MyDialog(BaseActivity.this, new MyDialog.OnCustomDialogListener() {
						
						@Override
						public void onConfirm() {
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Opens the system location settings in a new task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						};
						
						@Override
						public void onCancle() {
							super.onCancle();
						}
	
					});
					mGPSDialog.setReminderText(R.string.open_gps_hint);
					mGPSDialog.setRightBtnText(R.string.open_gps_btn_right);
					
				}
				// A failure to show the dialog is logged and swallowed so the broadcast does not
				// crash the activity.
				try {
					mGPSDialog.show();
				} catch (Exception e) {
					Log.i("BaseActivity","gpson dialog error " + e.getMessage());
				}
	    	}
			
		}
	};
}
