/*
 * Keeps at most one RFCOMM link to the glasses. connect starts a ConnectThread, which on success
 * hands its socket to a ConnectedThread that reads until the link drops; each state change, read
 * and write result is posted to the caller's Handler. The two thread fields and mState are shared
 * with both workers and are changed only under the client's lock. Workers report back with
 * themselves as the argument, and a report counts only if that worker is still current, so a
 * thread cancelled by stop or by a newer connect cannot change later state.
 */
package cn.drabenor.glassmanager.bluetooth.socket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import cn.drabenor.glassmanager.bluetooth.DataMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙RFCOMM客户端：连接眼镜的串口服务(SPP)，连接线程建立连接，读线程接收数据。
 * 通过Handler通知：what 1 状态变化(arg1: 0 未连接, 1 连接中, 2 已连接)，
 * what 2 读到的消息(obj: String)，what 3 写结果(obj: Boolean)
 */
public class GMBluetoothClient {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;

	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public GMBluetoothClient(Handler handler) {
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg2 is always -1; the new state travels in arg1.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * 已连接的眼镜，未连接时为null
	 */
	public synchronized BluetoothDevice getConnectedDevice() {
		if (mConnectedThread != null) {
			return mConnectedThread.mmDevice;
		}
		return null;
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Closing the old sockets makes their blocked connect or read fail. The late reports that
		// follow are ignored because those threads are no longer current.
		cancelThreads();
		setState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * 未连接时不发送
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		// Only the reference is taken under the lock. The blocking write runs on the caller's
		// thread outside it, so a slow write does not hold up connect or stop.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
		// 连接期间已被stop或重新connect
		if (mConnectThread != from) {
			from.cancel();
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket, device);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	private synchronized void connectionFailed(ConnectThread from) {
		// Example: connect(A) then connect(B) closes A's socket. A's thread then fails and calls
		// this with itself, but mConnectThread is B's thread, so the state stays STATE_CONNECTING.
		if (mConnectThread == from) {
			mConnectThread = null;
			setState(STATE_NONE);
		}
	}

	private synchronized void connectionLost(ConnectedThread from) {
		if (mConnectedThread == from) {
			mConnectedThread = null;
			setState(STATE_NONE);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private final boolean mmSecure;
		/**
		 * volatile because cancel reads it on another thread. If cancel runs before the
		 * assignment, nothing is closed here, and connected closes the socket later because this
		 * thread is no longer current.
		 */
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			mmSecure = secure;
		}

		@Override
		public void run() {
			// 搜索设备会拖慢连接
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.cancelDiscovery();
			}
			try {
				if (mmSecure) {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				} else {
					mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				}
				mmSocket.connect();
			} catch (IOException e) {
				cancel();
				connectionFailed(this);
				return;
			}
			connected(this, mmSocket, mmDevice);
		}

		void cancel() {
			BluetoothSocket socket = mmSocket;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectedThread(BluetoothSocket socket, BluetoothDevice device) {
			mmSocket = socket;
			mmDevice = device;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[4096];
			try {
				InputStream in = mmSocket.getInputStream();
				while (true) {
					int bytes = in.read(buffer);
					if (bytes < 0) {
						break;
					}
					// 无协议：每次读到的数据作为一条消息
					String msg = DataMessage.unpackDataNoProtocol(buffer, bytes);
					// The buffer is reused, so the bytes become a String before the next read;
					// arg1 carries the byte count.
					mHandler.obtainMessage(MESSAGE_READ, bytes, -1, msg).sendToTarget();
				}
			} catch (IOException e) {
			}
			connectionLost(this);
		}

		void write(byte[] buffer) {
			boolean result;
			try {
				OutputStream out = mmSocket.getOutputStream();
				out.write(buffer);
				out.flush();
				result = true;
			} catch (IOException e) {
				result = false;
			}
			// Posted for success and failure alike; a failed write does not close the socket.
			mHandler.obtainMessage(MESSAGE_WRITE, Boolean.valueOf(result)).sendToTarget();
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
