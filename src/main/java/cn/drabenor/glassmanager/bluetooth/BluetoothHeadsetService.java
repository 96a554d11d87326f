/*
 * Manages the headset (HSP/HFP) profile connection to one remote Bluetooth device. start requests
 * the HEADSET profile proxy, which is delivered later to a listener. connectDevice stores the
 * target and either connects at once through the proxy's reflected connect method, or marks a
 * pending request that the listener completes when the proxy arrives. A receiver registered in the
 * constructor reconnects to the stored target whenever a bond completes. disconnectDevice and stop
 * reset the state, and stop also closes the proxy.
 */
package cn.drabenor.glassmanager.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 
 * 蓝牙Head 配置文件对应的类，负责连接HSP和HFP线上电话连接
 * 
 */
public class BluetoothHeadsetService {
	private final String TAG = "BluetoothHeadset";
	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothHeadset mBluetoothHeadset;
	/**
	 * Target set by connectDevice; reconnect and the pending-request path reuse it, and the bond
	 * receiver acts only once it is non-null.
	 */
	private BluetoothDevice mBluetoothDevice;
	private boolean mConnectRequesting;
	private boolean mConnected;
	
	public BluetoothHeadsetService(Context context) {
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mConnectRequesting = false;
		mConnected = false;
		// 注册配对广播
		IntentFilter btFilter = new IntentFilter();
		btFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.ERROR);
				// Fires for a bond completing on any device, and then reconnects to the stored
				// target.
				if (state == BluetoothDevice.BOND_BONDED
						&& mBluetoothDevice != null) {
					reconnect(true);
				}
			}
		}, btFilter);
	}

	public void start() {
		Log.d(TAG, "start() mConnected: " + mConnected);
		boolean profileResult = mBluetoothAdapter.getProfileProxy(mContext,
				new BluetoothProfile.ServiceListener() {
					@Override
					public void onServiceDisconnected(int profile) {
						Log.d(TAG, "headset onServiceDisconnected profile " + profile);
						if (profile == BluetoothProfile.HEADSET) {
							mBluetoothHeadset = null;
						}
					}

					@Override
					public void onServiceConnected(int profile,
							BluetoothProfile proxy) {
						Log.d(TAG, "headset onServiceConnected profile " + profile + 
								"  mConnectRequesting " + mConnectRequesting);
						if (profile == BluetoothProfile.HEADSET) {
							mBluetoothHeadset = (BluetoothHeadset) proxy;
							// A connect asked for before the proxy existed is carried out here, as
							// soon as the proxy is delivered.
							if (mConnectRequesting) {
								connectDeviceInternal(mBluetoothDevice);
							}
						}
					}
				}, BluetoothProfile.HEADSET);
		Log.d(TAG, "get headset proxy profile result: " + profileResult);
	}

	public void stop() {
		// The link is torn down only if this class recorded it as connected; the proxy is closed
		// in either case.
		if (mConnected) {
			disconnectDevice();
		}

		if (mBluetoothHeadset != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
					mBluetoothHeadset);
			mBluetoothHeadset = null;
		}
	}

	/**
	 * @param deviceAddress
	 * @return true：已连接。false：尝试连接但是还没结果，需等待回调连接成功
	 */
	public boolean connectDevice(String deviceAddress) {
		Log.d(TAG, "connectDevice " + mConnected);
		
		boolean isConnected = false;
		// Returns true for any address once connected, so switching to another device needs
		// disconnectDevice or reconnect first.
		if (mConnected) {
			isConnected = true;
		} else {
			if (mBluetoothHeadset == null) {
				start();
			}

			// getRemoteDevice throws IllegalArgumentException for a string that is not a valid
			// Bluetooth address, and that is not caught here.
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
			isConnected = connectDeviceInternal(mBluetoothDevice);
		}

		return isConnected;
	}
	
	/**
	 * @param force 是否强制重连
	 * @return true：已连接。false：尝试连接但是还没结果，需等待回调连接成功
	 */
	public boolean reconnect(boolean force) {
		Log.d(TAG, "reconnect " + force);
		if (mConnected) {
			// Clearing mConnected here is what lets connectDeviceInternal go on instead of
			// stopping at its already-connected check.
			disconnectDevice();
		}
		if (mBluetoothHeadset == null) {
			start();
		}
		
		return connectDeviceInternal(mBluetoothDevice);
	}

	public void disconnectDevice() {
		Log.d(TAG, "disconnectDevice");
		try {
			// Acts on every device in a connected, connecting or disconnecting state; a null proxy
			// ends in the catch, and the flags are still reset afterwards.
			List<BluetoothDevice> devices = mBluetoothHeadset
					.getDevicesMatchingConnectionStates(new int[] {
							BluetoothProfile.STATE_CONNECTED,
							BluetoothProfile.STATE_CONNECTING,
							BluetoothProfile.STATE_DISCONNECTING });
			for (BluetoothDevice device : devices) {
				Method m = mBluetoothHeadset.getClass().getMethod("disconnect",
						BluetoothDevice.class);
				Boolean result = (Boolean) m.invoke(mBluetoothHeadset, device);
				Log.d(TAG, "headset disconnect result: " + result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "headset disconnect error : " + ex.getMessage());
		}

		mConnectRequesting = false;
		mConnected = false;
	}

	private boolean connectDeviceInternal(BluetoothDevice device) {
		boolean isConnected = false;
		// Checks run in order: already connected, no device, no proxy yet (which marks a pending
		// request), and only then the actual connect.
		if (mConnected) {
			Log.e(TAG, "connectDevice but already connected..." + device);
		} else if (device == null) {
			Log.e(TAG, "connectDevice but device is null...");
		} else if (mBluetoothHeadset == null) {
			Log.e(TAG, "connectDevice but mBluetoothHeadset is not ready yet...");
			mConnectRequesting = true;
		} else {
			try {
				// Drops existing links before connecting and clears both flags, so the fields
				// below describe only the new attempt.
				disconnectDevice();

				Log.d(TAG, "headset connect start...");
				Method m = mBluetoothHeadset.getClass().getMethod("connect",
						BluetoothDevice.class);
				Boolean result = (Boolean) m.invoke(mBluetoothHeadset, device);
				Log.d(TAG, "headset connect result: " + result);
				mConnectRequesting = false;
				// Marks connected only when the profile accepted the connect.
				mConnected = result;
				isConnected = result;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "headset connect error : " + ex.getMessage());
			}
		}
		
		return isConnected;
	}

}
