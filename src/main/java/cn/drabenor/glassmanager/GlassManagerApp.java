/*
 * Application subclass that, when the process starts, stores itself as a static instance and then
 * initialises the app's service singletons with its context: HTTP, database, Bluetooth, command
 * dispatch, GPS, Wi-Fi, member, glass, token, MQTT update info and video call. It also starts
 * watching the SMS content provider. It keeps a list of live activities so that exit can finish
 * all of them in one call.
 */
package cn.drabenor.glassmanager;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;

import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.bluetooth.GMCommandDispatcher;
import cn.drabenor.glassmanager.dataprovider.GMDBProvider;
import cn.drabenor.glassmanager.dataprovider.GMWifiInfoProvider;
import cn.drabenor.glassmanager.helper.GMWifiHelper;
import cn.drabenor.glassmanager.helper.GlassGpsService;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.PlatformToken;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.mqtt.GMMqttUpdateInfo;
import cn.drabenor.glassmanager.observer.GMSMSObserver;
import cn.drabenor.glassmanager.videocall.VideoCallDispenseHelper;

import java.util.LinkedList;
import java.util.List;

public class GlassManagerApp extends Application {
	@SuppressWarnings("unused")
	private static final String TAG = GlassManagerApp.class.getSimpleName();
	/**
	 * Null until onCreate runs; sharedInstance returns whatever is stored here, so callers that
	 * run earlier get null.
	 */
	private static GlassManagerApp mInstance = null;
	
	private List<Activity> mList = new LinkedList<Activity>();
	
	public static GlassManagerApp sharedInstance(){
		return mInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init so that any singleton initialised below can already reach the
		// application through sharedInstance.
		mInstance = this;
		init();
	}
	
	private void init(){
		// http service
		GMHttpService.getInstance().init(this);

		// db
		GMDBProvider.getInstance().init(this);

		// bt
		GMBluetoothManager.getInstance().init(this);
		GMCommandDispatcher.getInstance().init();
		GlassGpsService.getInstance().init(this);

		// wifi
		GMWifiHelper.getInstance().init(this);
		GMWifiInfoProvider.getInstance().init(this);

		// member info
		GMMember.getInstance().initMember(this);

		// smart glass info
		SmartGlass.getInstance().init();

		// platform token
		PlatformToken.getInstance().init(this);
		
		// system info
		GMMqttUpdateInfo.getInstance().initUpdateInfo(this);
		
		//online action
		VideoCallDispenseHelper.getInstance();
		VideoCallDispenseHelper.init(this);

		// 启动sms短信监听器
		GMSMSObserver smsObserver = new GMSMSObserver(new Handler());
		// The Handler is built on the thread running onCreate, so observer callbacks are posted
		// there; passing true also reports changes under sub-paths of the SMS URI.
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}
	
	/**
	 * Each activity stays in the list from its creation until removeActivity at its destruction.
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	public void exit() {
		try {
			try {
				// Walks from the most recently added activity to the oldest, calling finish on
				// each non-null entry; the list itself is not emptied here, and entries leave it
				// only through removeActivity.
				for (int i = mList.size() - 1; i >= 0; i--) {
					if (null != mList.get(i)) {
						mList.get(i).finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
	}
}
