/*
 * Shows the device tab: the glasses' Bluetooth connection state, name, Wi-Fi, storage, system
 * version and serial number, and routes taps to Wi-Fi setup, Bluetooth scanning, binding, renaming
 * and device switching. On each resume it registers for device-info changes, asks the connected
 * glasses for fresh info, and draws one of three display states through bindBTInfo. Later updates
 * arrive through btChangeListener, which redraws the same views. Connecting runs through
 * startBluetoothList, which may first turn Bluetooth on via btReceiver, then GMScanDeviceActivity,
 * whose chosen address comes back in onActivityResult and goes to the shared GMBluetoothManager.
 * Listeners and the receiver are released in onDestroy.
 */
package cn.drabenor.glassmanager.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.helper.BTDeviceInfoHelper;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.widget.view.ActionBarView;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class FragmentDevice extends BaseFragment implements View.OnClickListener {
	private RelativeLayout rl_gps;
	private RelativeLayout rl_wifi;
	private ImageView img_switch_device;
	private TextView txt_device_name;
	private TextView txt_wifi;
	private ImageView img_circle;
	private TextView txt_gps;
	private TextView txt_serialNo;
	private TextView txt_availablespace;
	private TextView txt_sysversion;
	/**
	 * Status line for work in progress: shown while connecting, renaming or turning Bluetooth on,
	 * and hidden again by bindBTInfo, the rename result callback or the STATE_ON broadcast.
	 */
	private TextView txt_waiting;
	private LinearLayout search_glass;
	private LinearLayout connect_wifi;
	private LinearLayout binding_glass;

	private static final String TAG = FragmentDevice.class.getSimpleName();
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Assigned only in startBluetoothList and read later by the enable dialog's confirm handler,
	 * so it is always set before that dialog can be confirmed.
	 */
	private BluetoothAdapter btAdapter;
	private PopupWindow popSetting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		// initView must run before onResume, because bindData and bindBTInfo write to the views it
		// looks up.
		initView(view);
		Log.i(TAG, "onCreateView");
		return view;
	}

	private void initView(View view) {
		actionBarView = (ActionBarView) view.findViewById(R.id.actionbar);
		actionBarView.getAddView().setOnClickListener(this);
		actionBarView.setTitle(R.string.tab_menu_device);
		actionBarView.showAddIcon(false);
		actionBarView.showBackIcon(false);
		rl_gps = (RelativeLayout) view.findViewById(R.id.rl_gps);
		rl_wifi = (RelativeLayout) view.findViewById(R.id.rl_wifi);
		img_switch_device = (ImageView) view
				.findViewById(R.id.img_switch_device);
		// wifi or gps 跳转到wifi列表
		rl_wifi.setOnClickListener(this);
		rl_gps.setOnClickListener(this);
		img_switch_device.setOnClickListener(this);
		txt_device_name = (TextView) view.findViewById(R.id.txt_device_name);
		txt_wifi = (TextView) view.findViewById(R.id.txt_wifi);
		img_circle = (ImageView) view.findViewById(R.id.img_circle);
		txt_serialNo = (TextView) view.findViewById(R.id.txt_serialNo);
		txt_availablespace = (TextView) view
				.findViewById(R.id.txt_available_storage);
		txt_sysversion = (TextView) view.findViewById(R.id.txt_system_version);
		txt_gps = (TextView) view.findViewById(R.id.txt_gps);
		txt_waiting = (TextView) view.findViewById(R.id.txt_waiting);
		connect_wifi = (LinearLayout) view.findViewById(R.id.connect_wifi);
		connect_wifi.setOnClickListener(this);
		search_glass = (LinearLayout) view.findViewById(R.id.search_glass);
		search_glass.setOnClickListener(this);
		binding_glass = (LinearLayout) view.findViewById(R.id.binding_glass);
		binding_glass.setOnClickListener(this);
		// The rename row is kept in no field; only its click matters.
		view.findViewById(R.id.rl_change_devicename).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading on every resume picks up connection changes made while another screen was in
		// front, such as returning from GMScanDeviceActivity.
		bindData();
		mBTManager.registerSettingsBTConnectChange(btConnectCallback);
	}

	private void bindData() {
		// Registered before the info request goes out, so a change reported in reply reaches
		// btChangeListener.
		BTDeviceInfoHelper.getInstance().registerDeviceInfoChangedListener(
				btChangeListener);
		if (mBTManager.isConnected()) {
			// 连接时,刷新设备信息(设备蓝牙名称、系统版本号、储存数)
			String request = BTDeviceInfoHelper.getInstance()
					.getDeviceInfoRequest();
			// With a null request nothing is sent, and the view is still drawn from the cached
			// SmartGlass values.
			if (request != null) {
				GMBluetoothManager.getInstance().send(request);
			}
			// Drawn at once from cached values; fresher info from the request arrives later
			// through btChangeListener.
			bindBTInfo(2);
		} else {
			bindBTInfo(0);
		}
	}

	// state: 1 connecting, 2 connected, otherwise disconnected
	private void bindBTInfo(int state) {
		Log.i(TAG, "bindBTInfo state:" + state);
		// Connecting (1) only shows the waiting text and leaves the other fields as they were. For
		// example, after a disconnect they keep their unknown placeholders until state 2 arrives.
		if (state == 1) {
			txt_waiting.setText(R.string.txt_connectting);
			txt_waiting.setVisibility(View.VISIBLE);

		} else if (state == 2) {
			txt_waiting.setVisibility(View.GONE);
			img_circle.setImageResource(R.drawable.icon_device_circle);
			if (SmartGlass.getInstance().isWifiConnected()) {
				txt_wifi.setText(SmartGlass.getInstance().getWifiSSID());
			} else {
				txt_wifi.setText(R.string.txt_unconnect);
			}
			txt_device_name.setText(SmartGlass.getInstance().getBtDeviceName());
			txt_availablespace.setText(SmartGlass.getInstance()
					.getAvailableSpace());
			// An empty version or serial leaves the text already shown, so a blank value does not
			// overwrite one displayed earlier. The serial gets a fixed label in front of it.
			if (!SmartGlass.getInstance().getSystemVersion().isEmpty()) {
				txt_sysversion.setText(SmartGlass.getInstance()
						.getSystemVersion());
			}
			if (!SmartGlass.getInstance().getSerialNo().isEmpty()) {
				txt_serialNo.setText("序列号:"
						+ SmartGlass.getInstance().getSerialNo());
			}
		} else {
			// Any value other than 1 or 2 lands here and resets every field to its placeholder.
			txt_waiting.setVisibility(View.GONE);

			txt_wifi.setText(R.string.txt_unknow);
			img_circle
					.setImageResource(R.drawable.icon_device_circle_disconnect);
			txt_device_name.setText(R.string.txt_unconnect);
			txt_availablespace.setText(R.string.txt_unknow);
			txt_sysversion.setText(R.string.txt_unknow);
			txt_serialNo.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// One listener serves every clickable row, and dispatch is by view id.
		switch (v.getId()) {
		// The QR-code Wi-Fi flow opens without checking the Bluetooth link, unlike rl_wifi below,
		// which requires a connection and passes TYPE_CONNECT_WIFI_BT.
		case R.id.connect_wifi:
		case R.id.rl_gps:
			startWifiList();
			break;
		case R.id.search_glass:
			startBluetoothList();
			break;
		case R.id.binding_glass:
			// 跳转到绑定平台(生成二维码)
			if (GMMember.getInstance().getUserId().isEmpty()) {
				showLoginDialog(R.string.userinfo_needlogin);
			} else {
				startBindingGlass();
			}
			break;
		case R.id.rl_change_devicename:
			/**
			 * 修改设备名称
			 */
			if (GMBluetoothManager.getInstance().isConnected()) {
				View mView = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_change_btdevicename, null);
				final EditText edit_devicename = (EditText) mView
						.findViewById(R.id.edit_devicename);
				edit_devicename.setText(SmartGlass.getInstance()
						.getBtDeviceName());
				edit_devicename.setSelection(edit_devicename.getText()
						.length());
				MyDialog dialog = new MyDialog(getActivity(),
						new MyDialog.OnCustomDialogListener() {
							@Override
							public void onConfirm() {
								String newDeviceName = edit_devicename
										.getText().toString().trim();
								// Trimmed empty input only shows a hint, and super.onConfirm is
								// reached only on the non-empty path.
								if (newDeviceName.isEmpty()) {
									((MainActivity) getActivity())
											.showMsg(R.string.edt_hint_devicename);
								} else {
									// 发送更改设备名称请求
									String request = BTDeviceInfoHelper
											.getInstance().setBTDeviceNameRequest(
													newDeviceName);
									GMBluetoothManager.getInstance()
											.send(request);
									// The waiting text stays visible until onBTDeviceNameChange
									// hides it when the result comes back.
									txt_waiting
											.setText(R.string.title_changing_deviceBTname);
									txt_waiting.setVisibility(View.VISIBLE);
									super.onConfirm();
								}

							}

							@Override
							public void onCancle() {
								super.onCancle();

							}
						});
				dialog.setDialogView(mView);
				dialog.show();
			} else {
				showMsg(R.string.msg_device_unconnect);
			}
			break;
		case R.id.img_switch_device:
			/**
			 * 设备切换列表
			 */
			intent = new Intent(getActivity(), GlassListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_wifi:
			// The Bluetooth Wi-Fi flow needs a connection; without one, only a message is shown.
			if (GMBluetoothManager.getInstance().isConnected()) {
				intent = new Intent(getActivity(), WifiListActivity.class);
				intent.putExtra(WifiListActivity.TYPE_QRCODE, WifiListActivity.TYPE_CONNECT_WIFI_BT);
				getActivity().startActivity(intent);
			} else {
				showMsg(R.string.msg_device_unconnect);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录提示
	 * 
	 * @param resid
	 */
	private void showLoginDialog(int resid) {
		// Confirm opens LoginActivity with the StartFromMine start type, and cancel defers to the
		// base listener.
		MyDialog dialog = new MyDialog(getActivity(),
				new MyDialog.OnCustomDialogListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra(LoginActivity.STARTTYPE, LoginActivity.StartFromMine);
						getActivity().startActivity(intent);
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
		dialog.setReminderText(resid);
		dialog.show();
	}

	/**
	 * 手动添加蓝牙设备
	 */
	private void startBluetoothList() {
		// While connected, the search button offers to disconnect instead. Confirming calls
		// disconnect and does not open the scan list.
		if (GMBluetoothManager.getInstance().isConnected()) {
			MyDialog myDialog = new MyDialog(getActivity(),
					new MyDialog.OnCustomDialogListener() {

						@Override
						public void onConfirm() {
							super.onConfirm();
							GMBluetoothManager.getInstance().disconnect();
						}

						@Override
						public void onCancle() {
							super.onCancle();
						}
					});
			myDialog.setReminderText(R.string.msg_bluetooth_turnoff);
			myDialog.show();
		} else {
			try {
				// An exception here and a null adapter are both treated as no Bluetooth support,
				// and both end with a message.
				btAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				showMsg(R.string.msg_bluetooth_unavailable);
				return;
			}
			if (btAdapter == null) {
				showMsg(R.string.msg_bluetooth_unavailable);
				return;
			}
			if (!btAdapter.isEnabled()) {
				// The receiver is registered before enable() can be called, so STATE_TURNING_ON
				// and STATE_ON are not missed. It unregisters itself on STATE_ON.
				IntentFilter intentFilter = new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED);
				getActivity().registerReceiver(btReceiver, intentFilter);
				MyDialog myDialog = new MyDialog(getActivity(), null);
				myDialog.createBluetoothOpenDialog(getActivity(),
						new MyDialog.OnCustomDialogListener() {

							@Override
							public void onConfirm() {
								super.onConfirm();
								// enable() only starts switching on; btReceiver opens the scan
								// list once STATE_ON is broadcast.
								btAdapter.enable();
							}
						}).show();
			} else {
				startToBTList();
			}
		}
	}

	/**
	 * wifi连接
	 */
	private void startWifiList() {
		Intent intent = new Intent(getActivity(), WifiListActivity.class);
		intent.putExtra(WifiListActivity.TYPE_QRCODE, WifiListActivity.TYPE_CONNECT_WIFI_QRCODE);
		getActivity().startActivity(intent);
	}

	/**
	 * 绑定眼镜
	 */
	private void startBindingGlass() {
		Intent intent = new Intent(getActivity(), WifiListActivity.class);
		intent.putExtra(WifiListActivity.TYPE_QRCODE, WifiListActivity.TYPE_ACTIVATE_GLASS);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult!!! requestCode -> " + requestCode);

		switch (requestCode) {
		// startToBTList always starts the scan with this code. RESULT_OK with extras carries the
		// chosen address, which becomes a BluetoothDevice connected in secure mode (true).
		case REQUEST_CONNECT_DEVICE_SECURE:
			// When GMScanDeviceActivity returns with a device to connect
			Log.i(TAG, "result code : " + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				Log.i(TAG, "Result ok , " + data.getExtras());
				// Without extras nothing is connected and the screen stays as it was.
				if (data.getExtras() != null) {
					String address = data.getExtras().getString(
							GMScanDeviceActivity.EXTRA_DEVICE_ADDRESS);
					Log.d(TAG, "onActivityResult: address: " + address);
					BluetoothDevice device = BluetoothAdapter
							.getDefaultAdapter().getRemoteDevice(address);
					if (device != null) {
						Log.d(TAG, "onActivityResult: device: " + address);
					} else {
						Log.d(TAG, "onActivityResult: device is null ");
					}
					mBTManager.connect(device, true);
				}

			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			// When GMScanDeviceActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						GMScanDeviceActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mBTManager.connect(device, false);
			}
			break;
		// A refusal is only logged; nothing else depends on this result.
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All steps share one try, so a failure skips the steps after it and is only logged.
		try {
			BTDeviceInfoHelper.getInstance().unregisterDeviceInfoChangedListener(
					btChangeListener);
			mBTManager.unregisterHeadsetConnectChange(btConnectCallback);
			// throws if the receiver is not registered, so it goes last
			getActivity().unregisterReceiver(btReceiver);
		} catch (Exception e) {
			Log.e(TAG, " onDestroy " + e.getMessage());
		}
	}

	/**
	 * Watches adapter state while Bluetooth is being turned on from startBluetoothList. TURNING_ON
	 * shows a waiting message. ON opens the scan list, hides the message and unregisters the
	 * receiver, so the later unregister in onDestroy throws and is caught. Other states, and a
	 * missing extra read as -1, do nothing.
	 */
	BroadcastReceiver btReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (btState) {
			case BluetoothAdapter.STATE_ON:
				Toast.makeText(context, "蓝牙打开成功", Toast.LENGTH_SHORT)
						.show();
				startToBTList();
				txt_waiting.setVisibility(View.GONE);
				getActivity().unregisterReceiver(btReceiver);
				break;

			case BluetoothAdapter.STATE_TURNING_ON:
				txt_waiting.setText(R.string.title_opening_bluetooth);
				txt_waiting.setVisibility(View.VISIBLE);
				break;
			}

		}
	};

	private void startToBTList() {
		Intent intent = new Intent(getActivity(), GMScanDeviceActivity.class);
		// The secure request code is what makes onActivityResult connect in secure mode.
		startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
	}

	/**
	 * Field initializers run at construction, so this is set before onResume or onActivityResult
	 * use it, even though it is declared near the end.
	 */
	private GMBluetoothManager mBTManager = GMBluetoothManager.getInstance();

	private GMBluetoothManager.BluetoothConnectCallback btConnectCallback = new GMBluetoothManager.BluetoothConnectCallback() {

		@Override
		public void onConnected(BluetoothDevice device) {
			// When the manager reports a connection through the settings callback, connect is
			// called on that device in secure mode.
			mBTManager.connect(device, true);
		}
	};

	private BTDeviceInfoHelper.IDeviceInfoChangedListener btChangeListener = new BTDeviceInfoHelper.IDeviceInfoChangedListener() {
		@Override
		public void onBTConnectChange(int state) {
			// The state is passed straight to bindBTInfo, so the helper's codes are read as 1
			// connecting, 2 connected, anything else disconnected.
			bindBTInfo(state);
		}

		@Override
		public void onBTDeviceNameChange(boolean isChangeSuc) {
			// Hides the status that the rename dialog showed. On success, the name is read back
			// from SmartGlass, not from the entered text.
			txt_waiting.setVisibility(View.GONE);
			if (isChangeSuc) {
				cn.drabenor.glassmanager.util.Toast.show(getActivity(), R.string.msg_update_suc);
				txt_device_name.setText(SmartGlass.getInstance()
						.getBtDeviceName());
			} else {
				cn.drabenor.glassmanager.util.Toast.show(getActivity(), R.string.msg_update_failed);
			}
		}
	};
}
