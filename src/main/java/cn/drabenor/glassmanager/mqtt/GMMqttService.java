/*
 * Android Service that owns one MqttClient and tracks its state. mqttConnect and reConnect start
 * it with ACTION_CONNECT. onStartCommand makes sure a worker thread with its own Looper exists,
 * drops a client that is neither connected nor connecting, prepares the reconnect alarm and
 * watches Wi-Fi. When Wi-Fi reports a data connection, connect() builds a client keyed on the
 * stored user id and device serial. It then posts MQTT_CLIENT_CONNECT to the worker, which
 * connects, subscribes to GMMqttHelper's topics and marks the state connected. A repeating alarm
 * keeps calling connect(). Connects and disconnects all run in order on that one worker thread.
 */
package cn.drabenor.glassmanager.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.drabenor.glassmanager.dataprovider.GMWifiInfoProvider;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.util.SharedPreferenceUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 
 * MQTT服务的生命周期管理
 *
 */
public class GMMqttService extends Service {

	private static String TAG = GMMqttService.class.getSimpleName();
	private static final String ACTION_CONNECT = "android.intent.action.MQTT_CONNECT";
	public static final String ACTION_DISCONNECT = "android.intent.action.MQTT_DISCONNECT";
	
	private GMMqttCallback callback; 
	private MqttClient mMqttClient;
	private MqttConnectOptions mMqttConnectOptions;
	/**
	 * Client states held in mMQTTState. MQTT_CLIENT_CONNECT and MQTT_CLIENT_DISCONNECT also serve
	 * as the what codes sent to the worker thread.
	 */
	private final int MQTT_CLIENT_CONNECTED 		= 0;
	private final int MQTT_CLIENT_CONNECTING 		= 1;
	private final int MQTT_CLIENT_DISCONNECT 		= 2;
	private final int MQTT_CLIENT_CONNECT 			= 3;
	
	/**
	 * Written on the worker thread and read by connect, disconnect and onStartCommand on the
	 * calling thread.
	 */
	private int mMQTTState = MQTT_CLIENT_DISCONNECT;

	private MqttConnectThread mMqttConnectThread = null; 
	
	private static final String RECONNECT_ALARM = "cn.drabenor.glassmanager.RECONNECT_ALARM";	
	/**
	 * Matched by action only; ReconnectAlarmReceiver gets it once the Wi-Fi observer has
	 * registered it.
	 */
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	private PendingIntent mPAlarmIntent;
	private AlarmManager alarmManager;
	private BroadcastReceiver mAlarmReceiver;

	public static void mqttConnect(Context context) {

		Log.i(TAG, "Service mqttConnect()");		

		Intent mIntent = new Intent(context,
				GMMqttService.class);
		mIntent.setAction(ACTION_CONNECT);
		context.startService(mIntent);
	}

	public static void reConnect(Context context) {
		mqttConnect(context);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		/**
		 * MQTT连接选项初始化
		 */
		mMqttConnectOptions =  new MqttConnectOptions();
		// With clean session off, the broker keeps this client id's subscriptions and queued QoS 1
		// and 2 messages between connections.
		mMqttConnectOptions.setCleanSession(false);
		mMqttConnectOptions.setUserName("gclient"); //***设置连接的用户名 
		mMqttConnectOptions.setPassword("MQTT_PASSWORD".toCharArray()); //***设置连接的密码
		/**
		 * MQTT回调服务初始化
		 */
		callback = new GMMqttCallback(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		
		// START_STICKY, returned below, lets the system restart the service with a null intent,
		// which is treated as a connect.
		String action = intent == null ? ACTION_CONNECT : intent.getAction();
		if (intent != null) {
			Log.i(TAG, "mqttService intent is not null ");

			// The worker thread is started once per service instance and reused by later start
			// commands.
			if (mMqttConnectThread == null) {
				mMqttConnectThread = new MqttConnectThread();
				mMqttConnectThread.start();
			} 
			
			
		} else {
			if (mMqttConnectThread == null) {
				mMqttConnectThread = new MqttConnectThread();
				mMqttConnectThread.start();
			} 
		}
		if (ACTION_CONNECT.equals(action)) {
			//初始化Mqtt client；已连上或正在连接的client保留，同一client id再连会把它挤掉；断开的client先关闭
			if (mMQTTState != MQTT_CLIENT_CONNECTING && (mMqttClient == null || !mMqttClient.isConnected())) {
				try {
					if (mMqttClient != null)
						mMqttClient.close();
				} catch (MqttException e) {
					e.printStackTrace();
				}
				mMqttClient = null; 
				mMQTTState = MQTT_CLIENT_DISCONNECT;
			}
			//初始化默认的AlarmBroadcast			
			mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,0);			
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (mAlarmReceiver == null) {
				mAlarmReceiver = new ReconnectAlarmReceiver();
			}
			
			// The observer stays registered until a connect succeeds or the service is destroyed.
			GMWifiInfoProvider.getInstance().registerWifiStateObserver(mWifiStateObserver);
		} else if (ACTION_DISCONNECT.equals(action)) {
			disconnect();
		}

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "connect onDestroy()");
		super.onDestroy();
		GMWifiInfoProvider.getInstance().unregisterWifiStateObserver(mWifiStateObserver);
		// disconnect() acts only when the client is connected; otherwise the client is left as it
		// is.
		disconnect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
		
	/**
	 * 定时重连
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {			
			// Runs on each alarm tick; connect() returns early while the client is connected.
			connect();
		}
	}
	
	
	private class MqttConnectThread extends Thread {

		public Handler mHandler;

		/** The handler once run() has made it; connect() can come right after start(). */
		public synchronized Handler handler() {
			// Waits on this thread object until run() has made the handler and called notifyAll.
			// The loop checks again after every wakeup, and an interrupt is ignored.
			while (mHandler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			return mHandler;
		}
		
		@Override
		public void run() {
			// The Looper must be prepared first, so the Handler below binds to this worker thread
			// and not to the caller.
			Looper.prepare();
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);

					switch (msg.what) {
					case MQTT_CLIENT_CONNECT:
						// Skipped when there is no client or one is already connecting or
						// connected. For example, if two alarm ticks queue two CONNECT messages,
						// the second sees CONNECTED and only logs.
						if (mMqttClient != null && (mMQTTState != MQTT_CLIENT_CONNECTING) 
								&& (mMQTTState != MQTT_CLIENT_CONNECTED)) {
							
							try {
								mMQTTState = MQTT_CLIENT_CONNECTING;
								mMqttClient.connect(mMqttConnectOptions);
								
								Log.i(TAG, "connect is ok ！" ); 
								
								//subscribe topic
								String[] topicStrings = new String[GMMqttHelper.getInstance().getSubScribes().size()];
								int qos[] = new int[topicStrings.length];
								for (int i =0; i < topicStrings.length; i++) {
									topicStrings[i] = GMMqttHelper.getInstance().getSubScribes().get(i);
									// Every topic is subscribed at QoS 2, which delivers each
									// message exactly once.
									qos[i] = 2; // QoS 0；1；2				 
									Log.i(TAG, "topic is " + topicStrings[i]);
								}
								mMqttClient.subscribe(topicStrings, qos);
								
								mMQTTState = MQTT_CLIENT_CONNECTED; 
								
								// Once connected, the Wi-Fi observer is dropped, while the
								// repeating alarm keeps running.
								GMWifiInfoProvider.getInstance().unregisterWifiStateObserver(mWifiStateObserver);
								
							} catch (Exception e) {
								// Any failure resets the state, so the next CONNECT message, for
								// example from the alarm, retries with the same client object.
								mMQTTState = MQTT_CLIENT_DISCONNECT;
								e.printStackTrace();
							}
						} else {
							Log.d(TAG, "mMqttClient is connecting");
						}
						break;
					case MQTT_CLIENT_DISCONNECT:
						if (mMQTTState == MQTT_CLIENT_CONNECTED) {
							try {
								mMqttClient.disconnect();
								mMqttClient.close();
								
							} catch (MqttException e) { 
								e.printStackTrace();
							} finally {
								// The client is cleared even if disconnect or close throws, so the
								// next connect() builds a new one.
								mMqttClient = null;
								mMQTTState = MQTT_CLIENT_DISCONNECT;
							}
						}
						break;
					}
				}
			};
			synchronized (this) {
				notifyAll();
			}

			Looper.loop();
			super.run();
		}
	}


	/**
	 * 登录保活检测。 登录有效的，才进行保活动作 
	 */
	private synchronized void connect() {

		String username = SharedPreferenceUtil.getSharedPreferencesString(GMMqttService.this, 
				"userid");
		if (username.isEmpty()) {
			Log.e(TAG, "current user id is null!!!");
			return ;
		}
		if (Build.SERIAL.isEmpty()) {
			Log.e(TAG, "device serial number is null!!!");
			return ; 
		}
		if (mMqttClient != null && mMqttClient.isConnected()){
			Log.e(TAG, "mMqttClient isconnected");
			return ;
		}
		
		if (mMqttClient == null) {
			try {
				Log.i(TAG, "connect " + GMHttpUrl.mqttConnectUrl + "/CGM" + username + "/" + Build.SERIAL);
				// A client is created only when none is held; after a failed connect the same
				// object is reused.
				mMqttClient = new MqttClient(GMHttpUrl.mqttConnectUrl, "CGM" + username + Build.SERIAL); 
				Log.i(TAG, "mMqttClient " + mMqttClient.hashCode());
				mMqttClient.setCallback(callback);
			} catch (Exception e) {
				Log.i(TAG, "connect error " + e.getMessage());
				mMqttClient = null; 
				return ; 
			}
		}
		// handler() blocks until the worker thread has made its Handler.
		mMqttConnectThread.handler().sendEmptyMessage(MQTT_CLIENT_CONNECT);
	}
	

	private synchronized void disconnect() {
		Log.e(TAG, "device disconnect!!!");
		// When not connected, this does nothing: the alarm and receiver stay in place and no
		// message is sent.
		if (mMQTTState == MQTT_CLIENT_CONNECTED) {
			alarmManager.cancel(mPAlarmIntent);
			try {
				// The catch absorbs the error thrown when the receiver is not currently
				// registered.
				unregisterReceiver(mAlarmReceiver);
			} catch (Exception ex) {
				Log.e(TAG, "unregister alarmReceiver error " + ex.getMessage());
			}
			mMqttConnectThread.handler().sendEmptyMessage(MQTT_CLIENT_DISCONNECT);
		}
	}
	
	
	//Wifi网络的监听; 当Wifi可用时,发起Mqtt连接
	private final GMWifiInfoProvider.GlassWifiStateObserver mWifiStateObserver = new GMWifiInfoProvider.GlassWifiStateObserver() {
		
		@Override
		public void onWifiStateChanged(int wifiState) {
			switch (wifiState) {
			// Only a connection that carries data starts a connect; every other Wi-Fi state is
			// ignored.
			case GMWifiInfoProvider.GLASS_WIFI_STATE_CONNECTED_WITH_DATA: 				
				connect();
				//注册定时重连	
				IntentFilter reconnectFilter = new IntentFilter(RECONNECT_ALARM);	
				registerReceiver(mAlarmReceiver, reconnectFilter);
				// The first alarm fires 5 seconds from now and then every 5 seconds, waking the
				// device because RTC_WAKEUP is used.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 5000, 5000, mPAlarmIntent);//每5秒唤醒一次
				break ;
			default:
				break ; 
			}
		}
	} ;
}
