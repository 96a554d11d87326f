/*
 * Fills the list with the devices GMBluetoothManager reports, then starts a system discovery and
 * adds each device that ACTION_FOUND reports. The receiver registered in onCreate is unregistered
 * in onDestroy, and discovery is cancelled both there and when a row is picked. The picked address
 * goes back through setResult with RESULT_OK before the screen closes.
 */
package cn.drabenor.glassmanager.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.widget.adapter.AvailableListOptionsAdapter;

import java.util.ArrayList;

/**
 * Lists the bonded glasses and those found by a discovery; a pick returns its address to the
 * caller under EXTRA_DEVICE_ADDRESS.
 */
public class GMScanDeviceActivity extends BaseActivity {

	/**
	 * Key of the result extra; the caller reads the picked address under this name.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayList<BluetoothDevice> list_device = new ArrayList<BluetoothDevice>();
	private AvailableListOptionsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_device);
		setActionTitle(R.string.screen_scan_device);

		mAdapter = new AvailableListOptionsAdapter(this, list_device);
		ListView listView = (ListView) findViewById(R.id.list_devices);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A running discovery is stopped before the address is handed back, as discovery
				// slows a connection made next.
				mBtAdapter.cancelDiscovery();
				BluetoothDevice device = (BluetoothDevice) mAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// bonded devices first, then those found by the discovery
		for (BluetoothDevice device : GMBluetoothManager.getInstance().getConnectedDevices()) {
			mAdapter.add(device);
		}
		mAdapter.notifyDataSetChanged();

		// Registered before discovery starts so that no early ACTION_FOUND broadcast is missed.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBtAdapter.cancelDiscovery();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// add() leaves out an address already listed and does not notify
			mAdapter.add(device);
			mAdapter.notifyDataSetChanged();
		}
	};
}
