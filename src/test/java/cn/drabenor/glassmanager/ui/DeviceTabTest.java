package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6-8 on the Device tab: the glass status, finding and connecting the glasses, renaming them. */
public class DeviceTabTest extends DeviceTestBase {

	// job 6: GET_DEVICE_INFO on connect; its answer fills the tab; hanging up empties it
	@Test
	public void glassStatusOverBluetooth() throws Exception {
		openDeviceTab();
		assertEquals("未连接", text(R.id.txt_device_name));
		connectGlasses();
		JSONObject request = glassReads();
		assertEquals("GET_DEVICE_INFO", request.getString("command"));
		assertEquals("request", request.getString("type"));

		glassSends("GET_DEVICE_INFO", "response", new JSONObject().put("wifi_state", true)
				.put("wifi_ssid", "\"HomeNet\"").put("space_storage", "3.2G")
				.put("btDeviceName", "C100_7113").put("btDeviceSN", "SN0001")
				.put("btSystemVersion", "1.0.7").toString());
		waitForText(R.id.txt_serialNo, "序列号:SN0001");
		assertEquals("C100_7113", text(R.id.txt_device_name));
		assertEquals("HomeNet", text(R.id.txt_wifi));
		assertEquals("3.2G", text(R.id.txt_available_storage));
		assertEquals("1.0.7", text(R.id.txt_system_version));

		// another device's link going down leaves the glasses connected
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:22:33:44:55:66")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GMBluetoothManager.getInstance().isConnected());
		assertEquals("C100_7113", text(R.id.txt_device_name));

		glassHangsUp();
		waitForText(R.id.txt_device_name, "未连接");
		assertEquals("未知", text(R.id.txt_available_storage));
	}

	// job 7: search, pick in GMScanDeviceActivity, socket plus headset and A2DP
	@Test
	public void searchPickAndConnect() throws Exception {
		openDeviceTab();
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		click(R.id.search_glass);
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GMScanDeviceActivity.class.getName(), scan.intent.getComponent().getClassName());
		GMScanDeviceActivity list = Robolectric.buildActivity(GMScanDeviceActivity.class, scan.intent).setup().get();
		assertTrue(adapter.isDiscovering());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, glasses));
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = (ListView) list.findViewById(R.id.list_devices);
		assertEquals("C100_7113", ((TextView) devices.getAdapter().getView(0, null, devices)
				.findViewById(R.id.lblOptionName)).getText().toString());
		shadowOf(devices).performItemClick(0);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(scan.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		waitUntilConnected();
		assertEquals("GET_DEVICE_INFO", glassReads().getString("command"));
		assertEquals(BluetoothProfile.STATE_CONNECTED, headset.getConnectionState(glasses));
	}

	// job 7: with Bluetooth off, the user is asked to turn it on; then the list opens
	@Test
	public void bluetoothOffAsksToTurnItOn() throws Exception {
		shadowOf(adapter).setEnabled(false);
		openDeviceTab();
		click(R.id.search_glass);
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
		TextView reminder = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_reminder);
		assertEquals(app.getString(R.string.widget_bluetooth_open), reminder.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertTrue(adapter.isEnabled());

		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		waitUntil("scan list", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		assertEquals(GMScanDeviceActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	// job 7: a phone without Bluetooth says so
	@Test
	public void searchWithoutBluetoothSaysSo() throws Exception {
		openDeviceTab();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		click(R.id.search_glass);
		assertEquals("蓝牙不可用", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	// job 7: while connected, search asks to disconnect first
	@Test
	public void connectedSearchAsksToDisconnect() throws Exception {
		openDeviceTab();
		connectGlasses();
		click(R.id.search_glass);
		TextView reminder = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_reminder);
		assertEquals(app.getString(R.string.msg_bluetooth_turnoff), reminder.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitForText(R.id.txt_device_name, "未连接");
		assertFalse(GMBluetoothManager.getInstance().isConnected());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	// job 7: the glasses connecting to the phone (their headset link) connect the socket by itself
	@Test
	public void glassesLinkConnectsSocket() throws Exception {
		openDeviceTab();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, glasses));
		waitUntilConnected();
		assertEquals("GET_DEVICE_INFO", glassReads().getString("command"));
	}

	// job 7: the app opened before the glasses were linked as a headset, then opened again
	@Test
	public void headsetLinkedGlassesConnectWhenTheAppOpensAgain() throws Exception {
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		openDeviceTab();
		assertFalse(GMBluetoothManager.getInstance().isConnected());
		shadowOf(headset).addConnectedDevice(glasses);
		openDeviceTab();
		waitUntilConnected();
		assertEquals("GET_DEVICE_INFO", glassReads().getString("command"));
	}

	// job 8: the device-name row, the dialog, SET_BLUETOOTH_NAME and its answer
	@Test
	public void renameGlasses() throws Exception {
		openDeviceTab();
		connectGlasses();
		glassReads(); // GET_DEVICE_INFO
		glassSends("GET_DEVICE_INFO", "response", new JSONObject().put("wifi_state", false)
				.put("space_storage", "3.2G").put("btDeviceName", "C100_7113").toString());
		waitForText(R.id.txt_device_name, "C100_7113");

		click(R.id.rl_change_devicename);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_devicename);
		assertEquals("C100_7113", name.getText().toString());
		name.setText("C100_Home");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		JSONObject request = glassReads();
		assertEquals("SET_BLUETOOTH_NAME", request.getString("command"));
		assertEquals("C100_Home", request.getString("data"));
		assertEquals("正在修改设备名称…", text(R.id.txt_waiting));

		glassSends("SET_BLUETOOTH_NAME", "response", "C100_Home");
		waitForText(R.id.txt_device_name, "C100_Home");
		assertFalse(shown(R.id.txt_waiting));
		assertEquals("修改成功", toast());
	}

	// job 8: an empty name keeps the dialog open; without the glasses the row only says so
	@Test
	public void renameRefusedEmptyOrUnconnected() throws Exception {
		openDeviceTab();
		click(R.id.rl_change_devicename);
		assertEquals("眼镜未连接", toast());

		connectGlasses();
		glassReads(); // GET_DEVICE_INFO
		click(R.id.rl_change_devicename);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_devicename)).setText("  ");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("请输入设备名称", toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private void waitForText(final int id, final String expected) throws Exception {
		waitUntil(expected, () -> expected.equals(text(id)));
	}
}
