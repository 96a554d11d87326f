/*
 * Keeps one shared manager that drives the glasses' Bluetooth links to a phone: a socket channel
 * through GMBluetoothClient, plus headset and A2DP audio profiles through their service wrappers.
 * init must run first, because it registers a broadcast receiver for ACL and profile state changes
 * and builds the socket client, the profile services and the listener list that later calls use.
 * Socket events come back as Handler messages and are passed to every registered
 * GMBTSocketListener. ACL and profile broadcasts drive disconnect handling, first-connection
 * callbacks and a bounded profile reconnect loop that shares one retry counter.
 */
package cn.drabenor.glassmanager.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.drabenor.glassmanager.bluetooth.socket.GMBTSocketListener;
import cn.drabenor.glassmanager.bluetooth.socket.GMBluetoothClient;
import cn.drabenor.glassmanager.util.MyGlassUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 负责与手机发起、管理蓝牙连接信息
 */
public class GMBluetoothManager {
    private static final String TAG = "GMBluetoothManager";
    /**
     * Created when the class loads, so the field initializers, including mHandler, run on
     * whichever thread first touches the class; the no-argument Handler binds to that thread's
     * looper.
     */
    private static GMBluetoothManager sharedInstance = new GMBluetoothManager();
    /**
     * Static, but replaced on each init call; it reports state changes, reads and write results as
     * messages to mHandler.
     */
    private static GMBluetoothClient mSocketClient = null;
    private Context mContext;

    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Null until init, so registerListener, unregisterListener and every dispatch loop need init
     * to have run.
     */
    private List<GMBTSocketListener> mSocketListener = null;
    /**
     * Mirrors the socket client's state: it is set from MESSAGE_STATE_CHANGE and cleared when the
     * current device's ACL link drops.
     */
    private boolean isConnected = false;
    /**
     * Set while onSettingsBTConnected scans a profile proxy and cleared on each exit path or when
     * a profile service disconnects; a scan that starts while it is set is skipped.
     */
    private boolean isWorking = false;

    /**
     * 回调：第一次连接设置界面
     */
    private ArrayList<BluetoothConnectCallback> bluetoothConnectCallbacks = new ArrayList<>();

    /**
     * Target of connect; profile reconnects only run while it is non-null, and disconnect clears
     * it.
     */
    private BluetoothDevice mCurrentDevice = null;

    /**
     * 最大重连次数：
     */
    private final int MAX_CONNECT_RETRY = 6;
    /**
     * 连接失败重试次数
     */
    private int retryCount = 0;


    public static GMBluetoothManager getInstance() {
        return sharedInstance;
    }

    private BluetoothHeadsetService headsetService;
    private BluetoothA2dpService a2dpService;

    /**
     * Must run before any method that uses the socket client, profile services, listener list or
     * mContext. The two profile actions are matched as literal strings, and the receiver is
     * registered on the given context.
     */
    public void init(Context context) {
        if (mBluetoothAdapter == null) {
            Log.d(TAG, "device does not support bluetooth");
        }

        mContext = context;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        context.registerReceiver(btConnectState, intentFilter);

        mSocketClient = new GMBluetoothClient(mHandler);
        headsetService = new BluetoothHeadsetService(context);
        a2dpService = new BluetoothA2dpService(context);
        mSocketListener = new ArrayList<>();
    }

    /**
     * Resets the retry budget and records the device before any link starts. If the socket client
     * is missing, headset and A2DP connects are still attempted; if device is null, those helpers
     * do nothing because mCurrentDevice is null.
     */
    public void connect(BluetoothDevice device, boolean secure) {
        retryCount = 0;
        mCurrentDevice = device;

        if (mSocketClient != null && mCurrentDevice != null) {
            Log.d(TAG, "bluetooth connect...");
            mSocketClient.connect(device, secure);
        }

        connectHeadset();
        connectA2dp();
    }

    /**
     * 主动打开耳机连接
     */
    private void connectHeadset() {
        if (headsetService != null && mCurrentDevice != null) {
            headsetService.connectDevice(mCurrentDevice.getAddress());
        }
    }

    /**
     * 主动打开A2DP音频连接
     */
    private void connectA2dp() {
        if (a2dpService != null && mCurrentDevice != null) {
            a2dpService.connectDevice(mCurrentDevice.getAddress());
        }
    }

    /**
     * Stops all three links and clears both the target and the retry count, so later
     * profile-disconnected broadcasts reset the counter instead of reconnecting.
     */
    public void disconnect() {
        if (mSocketClient != null) {
            mSocketClient.stop();
        }
        if (headsetService != null) {
            headsetService.stop();
        }
        if (a2dpService != null) {
            a2dpService.stop();
        }
        mCurrentDevice = null;
        retryCount = 0;
    }

    /**
     * Returns the adapter's bonded (paired) set rather than a live connection list.
     */
    public Set<BluetoothDevice> getConnectedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    /**
     * Example: a null or empty name gives "C100"; "C100_X1" is kept as is; "Phone" with address
     * AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, then "EEFF", then "C100(EEFF)".
     */
    public String getDeviceName(BluetoothDevice device) {
        String btName = device.getName();
        if (btName == null || btName.isEmpty()) {
            btName = "C100";
        } else if (!btName.startsWith("C100_")) {
            String btAddr = device.getAddress().replace(":", "");
            // Addresses of four or fewer characters after stripping colons are used whole.
            if (btAddr.length() > 4) {
                btAddr = btAddr.substring(btAddr.length() - 4);
            }
            btName = "C100(" + btAddr + ")";
        }
        return btName;
    }

    /**
     * settings 等界面第一次连接耳机时调用回调进行提示
     */
    public void registerSettingsBTConnectChange(BluetoothConnectCallback callback) {
        // Duplicates are ignored; this list is also what ACL_CONNECTED broadcasts notify.
        if (!bluetoothConnectCallbacks.contains(callback)) {
            bluetoothConnectCallbacks.add(callback);
        }

        // Both profile listeners pass their proxy and this call's callback to
        // onSettingsBTConnected. The callback can therefore fire once per profile when the device
        // is connected on both.
        BluetoothProfile.ServiceListener headsetListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                Log.d(TAG, "HEADSET listener onServiceDisconnected");
                isWorking = false;
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Log.d(TAG, "HEADSET listener onServiceConnected");
                onSettingsBTConnected(proxy, callback);
            }
        };

        BluetoothProfile.ServiceListener a2dpListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                Log.d(TAG, "A2DP listener onServiceDisconnected");
                isWorking = false;
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Log.d(TAG, "A2DP listener onServiceConnected");
                onSettingsBTConnected(proxy, callback);
            }
        };

        // Proxies are requested on every registration; without an adapter, only the ACL broadcast
        // path can reach the callback.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(mContext, headsetListener, BluetoothProfile.HEADSET);
            mBluetoothAdapter.getProfileProxy(mContext, a2dpListener, BluetoothProfile.A2DP);
        }

    }

    /**
     * 耳机或者A2dp连接完成回调的处理，只处理第一个满足条件的设备。
     */
    private void onSettingsBTConnected(BluetoothProfile proxy, BluetoothConnectCallback cb) {
        Log.i(TAG, "onSettingBTConnected proxy :" + proxy);
        if (!isWorking) {
            isWorking = true;
            // Walks the proxy's connected devices in order and reports only the first one whose
            // address MyGlassUtil.isC100 accepts; a null or empty list is only logged.
            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            if (devices != null && devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    if (MyGlassUtil.isC100(device.getAddress())) {
                        Log.i(TAG, "device name:" + device.getName());
                        Log.i(TAG, "device address:" + device.getAddress());
                        cb.onConnected(device);
                        isWorking = false;
                        return;
                    }
                }
            }
            if (devices == null) {
                Log.i(TAG, "devices null");
            } else {
                Log.i(TAG, "devices size " + devices.size());
            }
            isWorking = false;
        }
    }

    /**
     * 注销连接设置界面时的回调
     */
    public void unregisterHeadsetConnectChange(BluetoothConnectCallback callback) {
        // Removing a callback stops ACL broadcast notifications, but profile proxy listeners
        // already requested with it still hold and call it.
        bluetoothConnectCallbacks.remove(callback);
    }

    /**
     * 是否连接蓝牙耳机
     */
    public boolean isBluetoothHeadsetConnected() {
        boolean connected = false;

        // Returns false when there is no adapter or it is off; only the HEADSET profile is
        // checked, not A2DP.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                    == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "headset STATE_CONNECTED ");
                connected = true;
            } else {
                Log.i(TAG, "nothing STATE_CONNECTED ");
            }
        }
        return connected;
    }

    /**
     * 监听socket通讯数据
     */
    public void registerListener(GMBTSocketListener listener) {
        if (!mSocketListener.contains(listener)) {
            mSocketListener.add(listener);
        }
    }

    public void unregisterListener(GMBTSocketListener listener) {
        mSocketListener.remove(listener);
    }

    /**
     * 连接状态
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 通过socket通道连接的手机
     */
    public BluetoothDevice getConnectedDevice() {
        return mSocketClient.getConnectedDevice();
    }

    /**
     * Null and empty strings are dropped, as is anything sent while the socket is not
     * STATE_CONNECTED. Packing or write failures are logged and swallowed, so callers get no
     * error.
     */
    public void send(String message) {
        if (message == null) {
            return;
        }
        if (mSocketClient.getState() != GMBluetoothClient.STATE_CONNECTED) {
            Log.e(TAG, "socket is not connected");
            return;
        }
        if (message.length() > 0) {
            try {
                Log.i(TAG, "send message " + message);
                byte[] buffer = DataMessage.packDataNoProtocol(message);
                mSocketClient.write(buffer);
            } catch (Exception ex) {
                Log.e(TAG, "data protocol encode error " + ex.getMessage());
            }
        }
    }

    /**
     * 重连
     */
    private void retryConnect(int profile) {
        // The counter is shared by both profiles and increments before the check. Starting from 0,
        // disconnects 1 to 5 each trigger a reconnect; the sixth sets the count to 6, fails the
        // check and resets it to 0, so a further disconnect starts a new budget.
        retryCount++;
        if (retryCount < MAX_CONNECT_RETRY && mCurrentDevice != null) {
            if (profile == BluetoothProfile.A2DP) {
                connectA2dp();
            } else if (profile == BluetoothProfile.HEADSET) {
                connectHeadset();
            }
        } else {
            retryCount = 0;
        }
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GMBluetoothClient.MESSAGE_STATE_CHANGE:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // Any state other than STATE_CONNECTED counts as not connected, and listeners
                    // get the raw state either way.
                    if (msg.arg1 == GMBluetoothClient.STATE_CONNECTED) {
                        isConnected = true;
                    } else {
                        isConnected = false;
                    }
                    for (GMBTSocketListener listener : mSocketListener) {
                        listener.onStateChanged(msg.arg1);
                    }
                    break;
                case GMBluetoothClient.MESSAGE_WRITE:
                    // obj is expected to be a Boolean write result; a null obj notifies no one.
                    if (msg.obj != null) {
                        for (GMBTSocketListener listener : mSocketListener) {
                            listener.onMessageWriteResult((Boolean) msg.obj);
                        }
                    }
                    break;
                case GMBluetoothClient.MESSAGE_READ:
                    // The payload is turned into text with toString before it is handed to
                    // listeners.
                    String readMessage = msg.obj.toString();
                    Log.d(TAG, "In: " + readMessage);
                    for (GMBTSocketListener listener : mSocketListener) {
                        listener.onMessageRead(readMessage);
                    }
                    break;
            }
        }
    };
    private BroadcastReceiver btConnectState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "BroadcastReceiver btConnectState " + action);
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // only the link of the glasses being connected ends their connection
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Ends the socket and profile links and clears mCurrentDevice before telling
                // listeners STATE_NONE directly.
                if (mCurrentDevice != null && mCurrentDevice.equals(device)) {
                    isConnected = false;
                    disconnect();
                    for (GMBTSocketListener listener : mSocketListener) {
                        listener.onStateChanged(GMBluetoothClient.STATE_NONE);
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Bundle bundle = intent.getExtras();
                BluetoothDevice device = (BluetoothDevice) bundle.get(BluetoothDevice.EXTRA_DEVICE);
                // Callbacks fire for any device the address check accepts, not only
                // mCurrentDevice.
                if (MyGlassUtil.isC100(device.getAddress())) {
                    for (BluetoothConnectCallback cb : bluetoothConnectCallbacks) {
                        cb.onConnected(device);
                    }
                }
                Log.i(TAG, "BroadcastReceiver ACL_CONNECTED " + device.getAddress());
                Log.i(TAG, "BroadcastReceiver ACL_CONNECTED " + device.getName());
            } else if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                // The STATE_CONNECTED default means a broadcast without a state extra is treated
                // as success and resets the retry count.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_CONNECTED);
                Log.i(TAG, " BluetoothA2dp state " + state);
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    retryConnect(BluetoothProfile.A2DP);
                    Log.i(TAG, " BluetoothA2dp disconnected retryCount " + retryCount);
                } else if (state == BluetoothProfile.STATE_CONNECTED) {
                    retryCount = 0;
                    Log.i(TAG, " BluetoothA2dp connected");
                }
            } else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                // Same handling as A2DP, but it retries the headset link and uses the same shared
                // counter.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_CONNECTED);
                Log.i(TAG, " BluetoothHeadset state " + state);
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    retryConnect(BluetoothProfile.HEADSET);
                    Log.i(TAG, " BluetoothHeadset disconnected retryCount " + retryCount);
                } else if (state == BluetoothProfile.STATE_CONNECTED) {
                    retryCount = 0;
                    Log.i(TAG, " BluetoothHeadset connected");
                }
            }

        }
    };

    public interface BluetoothConnectCallback {
        void onConnected(BluetoothDevice device);
    }
}
