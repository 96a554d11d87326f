/*
 * Builds the JSON request strings for the glasses, each through GMBaseMessage with a command name
 * and type "request", and handles the matching responses. Device-info responses are written into
 * the SmartGlass singleton and then reported to every registered IDeviceInfoChangedListener as a
 * connected state. Name changes go to the same listeners, while Wi-Fi results go to the single
 * IWifiConnectStateListener.
 */
package cn.drabenor.glassmanager.helper;

import android.bluetooth.BluetoothAdapter;

import cn.drabenor.glassmanager.bluetooth.socket.GMBaseMessage;
import cn.drabenor.glassmanager.bluetooth.socket.GMBluetoothClient;
import cn.drabenor.glassmanager.models.SmartGlass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供获取设备信息的请求格式，并对接受到的数据进行解析和处理
 */
public class BTDeviceInfoHelper {
	private static final String TAG = "DeviceInfoHelper";
	private static BTDeviceInfoHelper sharedInstance = new BTDeviceInfoHelper();
	/**
	 * Kept free of duplicates by registerDeviceInfoChangedListener and notified in registration
	 * order.
	 */
	private List<IDeviceInfoChangedListener> mDeviceInfoChangedListeners = new ArrayList<IDeviceInfoChangedListener>();
	/**
	 * Only one Wi-Fi listener is held; each registerConnectStateListener call replaces the
	 * previous one.
	 */
	private IWifiConnectStateListener mConnectStateListener;

	private BTDeviceInfoHelper() {
	}

	public static BTDeviceInfoHelper getInstance() {
		return sharedInstance;
	}

	public interface IDeviceInfoChangedListener {
		void onBTDeviceNameChange(boolean state);

		void onBTConnectChange(int state);
	}

	public void registerDeviceInfoChangedListener(
			IDeviceInfoChangedListener listener) {
		if (!mDeviceInfoChangedListeners.contains(listener)) {
			mDeviceInfoChangedListeners.add(listener);
		}
	}

	public void unregisterDeviceInfoChangedListener(
			IDeviceInfoChangedListener listener) {
		if (mDeviceInfoChangedListeners.contains(listener)) {
			mDeviceInfoChangedListeners.remove(listener);
		}
	}

	public interface IWifiConnectStateListener {
		void onWifiState(String dataStr);
	}

	public void registerConnectStateListener(IWifiConnectStateListener listener) {
		mConnectStateListener = listener;
	}

	/**
	 * 生成获取眼镜设备信息的请求
	 */
	public String getDeviceInfoRequest() {
		// The data field carries this phone's own Bluetooth adapter name.
		JSONObject object = new GMBaseMessage()
				.setCommand("GET_DEVICE_INFO")
				.setType("request")
				.setData(BluetoothAdapter.getDefaultAdapter().getName())
				.toJSON();
		if (object != null) {
			return object.toString();
		} else {
			return null;
		}
	}

	public String setBTDeviceNameRequest(String deviceName) {
		JSONObject object = new GMBaseMessage()
				.setCommand("SET_BLUETOOTH_NAME")
				.setData(deviceName).setType("request")
				.toJSON();
		if (object != null) {
			return object.toString();
		} else
			return null;
	}

	public String getWifiConnectRequest(String dataStr) {
		JSONObject object = new GMBaseMessage()
				.setCommand("CONNECTING_WIFI")
				.setType("request").setData(dataStr).toJSON();
		return object.toString();
	}

	/**
	 * 如果接收到的数据是获取眼镜设备信息的响应且解析成功，则更新眼镜和Wi-Fi的连接状态
	 * 
	 * @param data
	 */
	public void parseDeviceInfoResponse(String data) {
		JSONObject obj;
		try {
			obj = new JSONObject(data);
			// wifi_state, space_storage and btDeviceName are required: a missing one throws
			// JSONException, which skips the remaining setters and the connected notification,
			// while values already set stay in SmartGlass.
			boolean state = obj.getBoolean("wifi_state");
			SmartGlass.getInstance().setWifiConnected(state);
			if (state) {
				// Quotation marks are stripped, so a value of "\"Office\"" is stored as Office.
				String wifi_SSID = obj.getString("wifi_ssid").replace("\"", "");
				SmartGlass.getInstance().setWifiSSID(wifi_SSID);
			}
			String space = obj.getString("space_storage");
			SmartGlass.getInstance().setAvailableSpace(space);
			SmartGlass.getInstance().setBtDeviceName(
					obj.getString("btDeviceName"));
			// Serial number and system version are optional and set together: both are read before
			// either is stored, so if one is missing neither is updated.
			try {
				String sn = obj.getString("btDeviceSN");
				String version = obj.getString("btSystemVersion");
				SmartGlass.getInstance().setSerialNo(sn);
				SmartGlass.getInstance().setSystemVersion(version);
			} catch (Exception e) {
			}
			// A fully parsed response tells every listener the link is connected.
			this.setBTConnectState(GMBluetoothClient.STATE_CONNECTED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新蓝牙的设备名 通知蓝牙设备列表和其他UI
	 * 
	 * @param data
	 */
	public void setBTDeviceNameResponse(String data) {
		SmartGlass.getInstance().setBtDeviceName(data);
		for (IDeviceInfoChangedListener listener : mDeviceInfoChangedListeners) {
			listener.onBTDeviceNameChange(true);
		}
	}

	/**
	 * 更新蓝牙连接的状态
	 * 
	 * @param state
	 */
	public void setBTConnectState(int state) {
		for (IDeviceInfoChangedListener listener : mDeviceInfoChangedListeners) {
			listener.onBTConnectChange(state);
		}
	}

	public void parseWifiConnectResponse(String dataStr) {
		// The raw response text is passed on unparsed; with no listener registered it is dropped.
		if (mConnectStateListener != null) {
			mConnectStateListener.onWifiState(dataStr);
		}
	}
}
