/*
 * Streams the device's GPS fixes to a connected Bluetooth peer. The single shared instance must
 * get init with a Context before startLocation. startLocation first asks the app, through a local
 * broadcast, to enable GPS if it is off, then registers the listener. The listener serializes each
 * fix with Gson into a PUT_GPSINFO message and sends LOST_GPS when the GPS provider is disabled.
 * stopLocation unregisters it.
 */
package cn.drabenor.glassmanager.helper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;
import cn.drabenor.glassmanager.bluetooth.socket.GMBaseMessage;

import com.google.gson.Gson;

public class GlassGpsService {

	private static final String TAG = "GlassGpsService";

	/**
	 * Eager singleton built at class load; its fields stay null until init runs.
	 */
	private static GlassGpsService mGlassGpsService = new GlassGpsService();

	private Context mContext = null;
	private LocationManager mLocationManager = null;

	public static GlassGpsService getInstance() {
		return mGlassGpsService;
	}

	/**
	 * Must run before the other methods: getGPSState and doTurnGPSOn dereference these fields
	 * without null checks.
	 */
	public void init(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocation() {
		if (mLocationManager != null) {
			Log.d(TAG, "startLocation()...");

			doTurnGPSOn(true);

			// Per the Android API, updates come at most every 200 ms and only after a move of at
			// least 1 metre.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					200, 1, mLocationUpdatesListener);
		}

	}

	public void stopLocation() {
		Log.d(TAG, "stopLocation()...");

		if (mLocationManager != null) {
			// Passing false only logs the current status; no broadcast is sent.
			doTurnGPSOn(false);

			mLocationManager.removeUpdates(mLocationUpdatesListener);
		}
	}

	public boolean getGPSState() {
		return mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * GPS未打开时，发送本地广播请求打开GPS
	 * 
	 * @param turnon
	 *            true: 打开GPS, false：不做处理
	 */
	private void doTurnGPSOn(boolean turnon) {
		boolean status = getGPSState();
		Log.d(TAG, "doTurnGPSOn, GPS status: " + status);
		// The broadcast is sent only when turning on while the provider is disabled; enabling GPS
		// is left to whatever receives it.
		if (turnon && !status) {
			Intent intent = new Intent("android.glassmanager.gps.turnon.action");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	private final LocationListener mLocationUpdatesListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onLocationChanged: " + location);

			GpsInfo gpsInfo = new GpsInfo();
			gpsInfo.latitude = location.getLatitude();
			gpsInfo.longitude = location.getLongitude();
			gpsInfo.accuracy = location.getAccuracy();
			gpsInfo.timestamp = location.getTime();
			// The address is always sent as an empty string, never resolved.
			gpsInfo.address = "";

			Gson gson = new Gson();
			String jsonGPSText = gson.toJson(gpsInfo);
			Log.d(TAG, jsonGPSText);
			// Fixes that arrive while Bluetooth is disconnected are dropped, not queued.
			if(GMBluetoothManager.getInstance().isConnected()){
				GMBluetoothManager.getInstance().send(
					new GMBaseMessage()
					.setCommand("PUT_GPSINFO")
					.setData(jsonGPSText)
					.setType("response")
					.toJSON()
					.toString());
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled...");
			// Only the GPS provider triggers LOST_GPS, and only while connected; the message
			// carries no data field.
			if(provider.equals(LocationManager.GPS_PROVIDER) && GMBluetoothManager.getInstance().isConnected()){
				GMBluetoothManager.getInstance().send(
					new GMBaseMessage()
					.setCommand("LOST_GPS")
					.setType("response")
					.toJSON()
					.toString());	
			}
		}
	};

}
