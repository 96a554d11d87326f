/*
 * Turns text received over the Bluetooth socket into JSON messages and routes them by type and
 * command to helper singletons. init registers the socket listener with GMBluetoothManager, so
 * that manager's init must already have run. On each socket state change it updates
 * BTDeviceInfoHelper and, once connected, sends that helper's device-info request. Incoming
 * "request" messages trigger SMS or location work, while "response" messages pass device-info,
 * Bluetooth-name and Wi-Fi results to BTDeviceInfoHelper.
 */
package cn.drabenor.glassmanager.bluetooth;

import android.util.Log;

import cn.drabenor.glassmanager.bluetooth.socket.GMBTSocketListener;
import cn.drabenor.glassmanager.bluetooth.socket.GMBaseMessage;
import cn.drabenor.glassmanager.bluetooth.socket.GMBluetoothClient;
import cn.drabenor.glassmanager.helper.BTDeviceInfoHelper;
import cn.drabenor.glassmanager.helper.GMSMSHelper;
import cn.drabenor.glassmanager.helper.GlassGpsService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息命令分发给各个TAG处理对应的业务
 */
public class GMCommandDispatcher {
    private static final String TAG = "GlassCommandDispatcher";
    private static GMCommandDispatcher sharedInstance = new GMCommandDispatcher();

    public static GMCommandDispatcher getInstance() {
        return sharedInstance;
    }

    public void init() {
        GMBluetoothManager.getInstance().registerListener(mSocketListener);
    }

    /**
     * Types are matched case-sensitively against "request" and "response"; any other type, and a
     * null message, is only logged.
     */
    private void dispatcher(GMBaseMessage message) {
        if (message != null) {
            if (message.getType().equals("request")) {
                dispatcherRequest(message);
            } else if (message.getType().equals("response")) {
                dispatcherResponse(message);
            } else {
                Log.d(TAG, "dispatcher: message type not supported");
            }
        } else {
            Log.d(TAG, "dispatcher: empty message");
        }
    }

    /**
     * Request and response commands are looked up in separate chains, so the same name, such as
     * SEND_SMS, leads to different work depending on the message type.
     */
    private void dispatcherRequest(GMBaseMessage message) {
        String command = message.getCommand();
        if (command.equals("SEND_SMS")) {
            GMSMSHelper.getInstance().sendSMS(message.getData());
        } else if (command.equals("GET_MEMORY_INFO")) {

        } else if (command.equals("START_LOCATION")) {
            GlassGpsService.getInstance().startLocation();
        } else if (command.equals("STOP_LOCATION")) {
            GlassGpsService.getInstance().stopLocation();
        } else {
            Log.d(TAG, "dispatcherRequest: command not supported: " + command);
        }
    }

    private void dispatcherResponse(GMBaseMessage message) {
        String command = message.getCommand();
        if (command.equals("SEND_SMS")) {

        } else if ("GET_DEVICE_INFO".equals(command)) {
            //获取C100相关信息的回复
            BTDeviceInfoHelper.getInstance().parseDeviceInfoResponse(message.getData());
        } else if ("SET_BLUETOOTH_NAME".equals(command)) {
            //修改蓝牙名称
            BTDeviceInfoHelper.getInstance().setBTDeviceNameResponse(message.getData());
        } else if ("CONNECTING_WIFI".equals(command)) {
            //连接WiFi的回复
            BTDeviceInfoHelper.getInstance().parseWifiConnectResponse(message.getData());
        } else {
            Log.d(TAG, "dispatcherResponse: command not supported: " + command);
        }
    }

    /**
     * Invoked from GMBluetoothManager's handler, so these callbacks run on the thread that handler
     * is bound to.
     */
    private GMBTSocketListener mSocketListener = new GMBTSocketListener() {
        @Override
        public void onStateChanged(int state) {
            Log.d(TAG, "onStateChanged: " + state);
            // 设置蓝牙连接状态
            BTDeviceInfoHelper.getInstance().setBTConnectState(state);

            // 蓝牙连接后(2)，请求设备的基础信息
            if (state == GMBluetoothClient.STATE_CONNECTED) {
                // A null request means nothing is sent for this connection.
                String request = BTDeviceInfoHelper.getInstance().getDeviceInfoRequest();
                if (request != null) {
                    GMBluetoothManager.getInstance().send(request);
                }
            }
        }

        @Override
        public void onMessageRead(String msg) {
            Log.d(TAG, "onMessageRead: " + msg);
            // A JSONException from parsing or from building GMBaseMessage is logged and the
            // message is dropped; other exceptions propagate to the manager's handler.
            try {
                // 收到消息分发给相关业务处理
                JSONObject jo = new JSONObject(msg);
                GMBaseMessage message = new GMBaseMessage(jo);
                dispatcher(message);
            } catch (JSONException e) {
                Log.e(TAG, "onMessageRead error " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageWriteResult(boolean result) {
            // Write results are only logged; a failed send is not retried here.
            Log.d(TAG, "onMessageWriteResult: " + result);
        }
    };

}
