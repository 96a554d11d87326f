/*
 * Lists the glasses returned by GMGlassProvider.getDevices(null, null) and handles two requests
 * that start from the list: removing a glass and looking up its location. showDialog asks for
 * confirmation and then sends a remove request; its listener shows the progress overlay while the
 * request runs and reloads the list on success. searchGlassLocation sends a location request and
 * keeps the chosen glass in searchGlass so the response listener can open GlassGPSActivity with
 * that glass's location. Both listeners hide the overlay first and then act on the result code.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.CameraConfig;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.adapter.GlassListAdapter;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class GlassListActivity extends BaseActivity {
	private static final String TAG = GlassListActivity.class.getSimpleName();

	private GlassListAdapter mAdapter;
	private ListView mListView;

	private RelativeLayout addButton;
	private RelativeLayout rl_progress;

	private Context mContext = this;
	/**
	 * The adapter built in initView holds this exact list object, so refreshList must build a new
	 * adapter once it points this field at a fresh list.
	 */
	private ArrayList<SmartGlass> list_glass = new ArrayList<SmartGlass>();
	private List<CameraConfig> userScene = new ArrayList<CameraConfig>();
	private SmartGlass searchGlass = new SmartGlass();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_platform);
		list_glass = GMGlassProvider.getInstance().getDevices(null, null);
		initView();
	}

	private void initView() {
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		actionbar.setTitle(R.string.txt_my_glass);
		
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new GlassListAdapter(this, list_glass, this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "position = " + list_glass.get(position).getSerialNo());		
			}
		});
	}


	private void refreshList() {
		Toast.show(GlassListActivity.this, R.string.msg_reactivation);
		// Clearing empties the list the current adapter still holds. The field is then pointed at
		// a newly fetched list, and initView wraps that list in a new adapter.
		list_glass.clear();
		list_glass = GMGlassProvider.getInstance().getDevices(null, null);
		// With no glasses left, the screen closes instead of showing an empty list.
		if(list_glass.size() == 0){
			finish();
		}else{
			Log.d(TAG, "init view list size ="+list_glass.size());
			initView();
		}
		
	}

	public void showDialog(final SmartGlass sglass) {
		
		MyDialog  dialog = new MyDialog(GlassListActivity.this, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				MHttpService.getInstance().removeGlass(new RemoveDeviceRequestListener(), sglass);
			}

			@Override
			public void onCancle() {
				super.onCancle();
			}
		});
		dialog.setReminderText(R.string.txt_closemqtt);
		dialog.show();
	}

	public void searchGlassLocation(SmartGlass glass) {
		MHttpService.getInstance().getLocation(new LocationResponseListener(), glass);
		// The listener reads the location from this field, not from the response value, so it
		// works with whichever glass was requested last.
		searchGlass = glass;
	}
	
	
	private class RemoveDeviceRequestListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			case HttpMessage.MSG_UNBIND_GLASS_SUCCESS: // glass removed
				refreshList();
				break;
			default:
				// Any code other than the success code counts as a failure, and the response
				// value's text is shown as a toast.
				Toast.show(mContext, value.toString());
				break;
			}
		}
	}
	
	public class LocationResponseListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);	
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			
			switch (code) {
			case HttpMessage.MSG_GET_DEVICELOCATION_SUCCESS: // location received
				// A success response with no location on the stored glass still ends in the "no
				// device" message rather than an empty map screen.
				if (searchGlass.getLocation() != null) {
					Intent intent = new Intent(mContext, GlassGPSActivity.class);
					// GlassGPSActivity reads the location from the extra stored under the key
					// "GPS".
					intent.putExtra("GPS", searchGlass.getLocation());
					startActivity(intent);
				} else {
					Toast.show(GlassListActivity.this, R.string.msg_no_device_bind);
				}
				break;
			default:
				showMsg(R.string.msg_no_device_bind);
				break;
			}
		}
	}
	
}
