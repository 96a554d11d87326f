/*
 * Manages one A2DP audio connection to a remote Bluetooth device. start asks the adapter for the
 * A2DP profile proxy, which arrives later through a listener. connectDevice records the target
 * device; if the proxy is not there yet, it leaves a pending request that the listener completes
 * once the proxy connects. The proxy's connect and disconnect methods are looked up by name
 * through reflection and invoked. A bond-state receiver registered in the constructor retries the
 * connection when a bond completes while a target is set, and stop drops the link and releases the
 * proxy.
 */
package cn.drabenor.glassmanager.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
 * 蓝牙A2DP配置文件对应的类，负责连接音频流
 * 
 */
public class BluetoothA2dpService {
	
	private final String TAG = "BluetoothA2dp";
	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothA2dp mBluetoothA2dp;
	private BluetoothDevice mBluetoothDevice;
	/**
	 * True while a connect was asked for before the proxy existed; cleared when the connect is
	 * attempted or on disconnect.
	 */
	private boolean mConnectRequesting;
	private boolean mConnected;

	public BluetoothA2dpService(Context context) {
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
				// Any device reaching BOND_BONDED triggers a reconnect to the stored target, not
				// only a bond of that same device.
				if (state == BluetoothDevice.BOND_BONDED
						&& mBluetoothDevice != null) {
					reconnect(true);
				}
			}
		}, btFilter);
	}

	public void start() {
		boolean profileResult = mBluetoothAdapter.getProfileProxy(mContext,
				new BluetoothProfile.ServiceListener() {
					@Override
					public void onServiceDisconnected(int profile) {
						if (profile == BluetoothProfile.A2DP) {
							mBluetoothA2dp = null;
						}
					}

					@Override
					public void onServiceConnected(int profile,
							BluetoothProfile proxy) {
						if (profile == BluetoothProfile.A2DP) {
							mBluetoothA2dp = (BluetoothA2dp) proxy;
							// Completes a connect that was requested while the proxy was still
							// missing; the result is only recorded in the flags.
							if (mConnectRequesting) {
								connectDeviceInternal(mBluetoothDevice);
							}
						}
					}
				}, BluetoothProfile.A2DP);
		Log.d(TAG, "get a2dp proxy profile result: " + profileResult);
	}

	public void stop() {
		if (mConnected) {
			disconnectDevice();
		}

		if (mBluetoothA2dp != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
					mBluetoothA2dp);
			mBluetoothA2dp = null;
		}
	}

	/**
	 * @param deviceAddress
	 * @return true：已连接。false：尝试连接但是还没结果，需等待回调连接成功
	 */
	public boolean connectDevice(String deviceAddress) {
		boolean isConnected = false;
		// When already connected this returns true without checking that deviceAddress matches the
		// current device.
		if (mConnected) {
			isConnected = true;
		} else {
			if (mBluetoothA2dp == null) {
				start();
			}
			
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
			// If start was only just called the proxy may still be null; then this records a
			// pending request and returns false, and the listener finishes the connect later.
			isConnected = connectDeviceInternal(mBluetoothDevice);
		}

		return isConnected;
	}
	
	/**
	 * @param force 是否强制重连
	 * @return true：已连接。false：尝试连接但是还没结果，需等待回调连接成功
	 */
	public boolean reconnect(boolean force) {
		if (mConnected) {
			disconnectDevice();
		}
		if (mBluetoothA2dp == null) {
			start();
		}
		
		return connectDeviceInternal(mBluetoothDevice);
	}

	public void disconnectDevice() {
		try {
			// Disconnects every device the profile reports as connected, connecting or
			// disconnecting, not only the stored one; if the proxy is null the exception is caught
			// and the flags below are still cleared.
			List<BluetoothDevice> devices = mBluetoothA2dp
					.getDevicesMatchingConnectionStates(new int[] {
							BluetoothProfile.STATE_CONNECTED,
							BluetoothProfile.STATE_CONNECTING,
							BluetoothProfile.STATE_DISCONNECTING });
			for (BluetoothDevice device : devices) {
				Method m = mBluetoothA2dp.getClass().getMethod("disconnect",
						BluetoothDevice.class);
				Boolean result = (Boolean) m.invoke(mBluetoothA2dp, device);
				Log.d(TAG, "a2dp disconnect result: " + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mConnectRequesting = false;
		mConnected = false;
	}

	private boolean connectDeviceInternal(BluetoothDevice device) {
		boolean isConnected = false;
		if (mConnected) {
			Log.e(TAG, "connectDevice but already connected..." + device);
		} else if (device == null) {
			Log.e(TAG, "connectDevice but device is null...");
		} else if (mBluetoothA2dp == null) {
			Log.e(TAG, "connectDevice but mBluetoothA2dp is not ready yet...");
			mConnectRequesting = true;
		} else {
			try {
				// Drops any existing profile link first; this also resets both flags before the
				// new connect.
				disconnectDevice();

				Log.d(TAG, "a2dp connect start...");
				Method m = mBluetoothA2dp.getClass().getMethod("connect",
						BluetoothDevice.class);
				Boolean result = (Boolean) m.invoke(mBluetoothA2dp, device);
				Log.d(TAG, "a2dp connect result: " + result);
				mConnectRequesting = false;
				// connected only when the profile accepted the connect
				mConnected = result;
				isConnected = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isConnected;
	}

}
