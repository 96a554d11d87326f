/*
 * Base for the app's fragments that shows an update notice on a ROM update broadcast and provides
 * a toast helper. The receiver is registered in onCreate and removed in onDestroy, both through
 * the host activity.
 */
package cn.drabenor.glassmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import cn.drabenor.glassmanager.mqtt.GMMqttUtil;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.view.ActionBarView;

public class BaseFragment extends Fragment {
	
	/**
	 * Nothing in this class assigns it, so the update notice only shows once a subclass sets it.
	 */
	public ActionBarView actionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter updateFilter = new IntentFilter(GMMqttUtil.ACTION_ROM_UPDATE);
		// Uses getActivity() as the context, so the fragment must be attached when onCreate runs.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ROMUpdateReceiver, updateFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ROMUpdateReceiver);
	}
	
	BroadcastReceiver ROMUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(GMMqttUtil.ACTION_ROM_UPDATE)){
				if(actionBarView != null){
					actionBarView.showUpdateMsg();
				}
			}
		}
	};
	
	public void showMsg(int strId) {
		// Shows the string resource as a toast on the host activity; needs the fragment to be
		// attached.
		Toast.show(getActivity(), getString(strId));
	}
}
