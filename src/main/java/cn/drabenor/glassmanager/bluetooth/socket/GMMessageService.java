/*
 * Wraps one GMBluetoothClient and relays what it reports to registered GMBTSocketListener objects.
 * The client posts messages to mHandler, which turns byte buffers into strings, logs them, keeps
 * isConnected in step with state changes and calls every listener in turn. send, connect and stop
 * go the other way, straight to the client. send writes only when the client itself reports state
 * 2. Because the client field is static, building a second service replaces the client that every
 * instance uses.
 */
package cn.drabenor.glassmanager.bluetooth.socket;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GMMessageService  {
	private final static String TAG = "GMMessageService";
	/**
	 * Static and reassigned by each constructor call, so the last service created owns the client
	 * for all instances.
	 */
	private static GMBluetoothClient mSocketClient = null;
	private List<GMBTSocketListener> mSocketListener = null;
	private boolean isConnected=false;

	public GMMessageService(Context context) {
		// mHandler is a field initializer, so it already exists when the constructor body passes
		// it to the client.
		mSocketClient = new GMBluetoothClient(context, mHandler);
		mSocketListener = new ArrayList<GMBTSocketListener>();
	}

	public void registerListener(GMBTSocketListener listener) {
		// The contains check stops duplicates, so a listener registered twice still gets each
		// callback once.
		if (!mSocketListener.contains(listener))
			mSocketListener.add(listener);
	}

	public void unregisterListener(GMBTSocketListener listener) {
		mSocketListener.remove(listener);
	}
	
	public boolean isConnected(){
		return isConnected;
	}
	
	public  BluetoothDevice getConnectedDevice(){
		return mSocketClient.getConnectedDevice();
	}

	// what: 1 = state change, 2 = read, 3 = write; state 2 = connected
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				byte[] readBuf = (byte[]) msg.obj;
				// Only the first arg1 bytes are valid data, so the rest of the buffer is not
				// decoded; the platform default charset is used.
				String readMessage = new String(readBuf, 0, msg.arg1);
				Log.d(TAG, "In: " + readMessage);
				for (GMBTSocketListener listener : mSocketListener)
					listener.onMessageRead(readMessage);
				break;
			case 1:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// Any state other than 2 counts as disconnected, including states that are still
				// connecting.
				if(msg.arg1==2){
					isConnected=true;
				}else{
					isConnected=false;
				}
				for (GMBTSocketListener listener : mSocketListener)
					listener.onStateChanged(msg.arg1);
				break;
			case 3:
				byte[] writeBuf = (byte[]) msg.obj;
				// Unlike reads, the whole buffer is decoded here, with no length taken from arg1.
				String writeMessage = new String(writeBuf);
				Log.d(TAG, "Out:  " + writeMessage);
				for (GMBTSocketListener listener : mSocketListener)
					listener.onMessageWrite(writeMessage);
				break;
			}
		}
	};

	public void send(String message) {
		if (message != null) {
			// Asks the client for its state rather than trusting isConnected, which changes only
			// when a state message is handled.
			if (mSocketClient.getState() != 2) {
				Log.e(TAG, "socket is not connected");
				return;
			}
			// Null and empty messages are dropped without any log.
			if (message.length() > 0) {
				byte[] send = message.getBytes();
				mSocketClient.write(send);
			}
		}
	}
	
	public void stop(){
		 mSocketClient.stop();
	}

	public void connect(BluetoothDevice device, boolean secure) {
		// Attempt to connect to the device
		if (mSocketClient != null) {
			mSocketClient.connect(device, secure);
		}
	}

}
