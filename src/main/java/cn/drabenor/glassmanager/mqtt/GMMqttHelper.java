/*
 * Keeps the list of MQTT topics to subscribe to, persisted in a private file as Base64 text.
 * setSubscribeTopics writes that file and, if asked, calls init. init decodes the file, merges its
 * back-to-back JSON objects into one, collects each non-empty trimmed value as a topic and then
 * asks GMMqttService to connect. The service reads the list through getSubScribes when it
 * subscribes.
 */
package cn.drabenor.glassmanager.mqtt;

import android.util.Base64;
import android.util.Log;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GMMqttHelper {

	/**
	 * Built eagerly when the class loads; each caller shares this instance and its topic list.
	 */
	private static GMMqttHelper mHelper = new GMMqttHelper();
	private String MQTT_FILE_NAME = "mqtt_glassmanager_videocall";
	private ArrayList<String> subscribeTopics = new ArrayList<String>();

	public static GMMqttHelper getInstance() {
		return mHelper;
	}

	public void init() {

		// A null read means the file is absent, so there is nothing to subscribe to and no connect
		// is started.
		String subscribe = FileUtil.readPrivateFile(MQTT_FILE_NAME);
		if (subscribe == null) {
			Log.i("FileUtil", "GMMqttHelper init() " + subscribe);
			return;//不存在该文件
		} else {
			// Base64.DEFAULT matches the encoding used by setSubscribeTopics.
			subscribe = new String(Base64.decode(subscribe, Base64.DEFAULT)).replace("}{", ",");
			Log.i("FileUtil", "GMMqttHelper subscribe " + subscribe);

			//topic数据按照 json格式写入文件  {"k1":"v1"}{"k2":"v2"}，此处合并为一个json对象
			JSONObject jsonObj = null; 
			// The list is cleared before parsing, so a parse failure just below leaves no topics
			// and skips the connect.
			subscribeTopics.clear();

			try {
				jsonObj = new JSONObject(subscribe);
			} catch (JSONException e) {
				e.printStackTrace();
				return ; 
			}

			Iterator<String> iter = jsonObj.keys();
			while(iter.hasNext()){
				String key = iter.next();//获取key  
				String subscription;
				try {
					subscription = jsonObj.getString(key).trim();   //获取value
					if (!subscription.isEmpty()) {
						subscribeTopics.add(subscription);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}

			// The connect request is sent even when every value was empty and the list stayed
			// empty.
			GMMqttService.mqttConnect(GlassManagerApp.sharedInstance());
		}
	}

	/**
	 * Only the stored file is removed; topics already loaded stay in subscribeTopics until the
	 * next init.
	 */
	public void clearSubscribeTopics() {
		FileUtil.clearPrivateFile(MQTT_FILE_NAME);
	}

	public void setSubscribeTopics(String subscribe, boolean startService){
		FileUtil.createPrivateFile(MQTT_FILE_NAME, 
				Base64.encodeToString(subscribe.getBytes(), Base64.DEFAULT));
		if (startService) {
			init();
		}
	}

	/**
	 * Returns the internal list itself, which the next init clears and refills.
	 */
	public ArrayList<String> getSubScribes() {
		return subscribeTopics;
	}

}
