/*
 * Stores Wi-Fi passwords by SSID in the "wifiinfo" table on GMDBProvider's database.
 * insertWifiInfo first looks the SSID up with getPwdBySSID, then either overwrites the stored
 * password or inserts a new row. Repeated saves of one SSID therefore keep a single row.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class GMWifiInfoDBProvider {

	private static GMWifiInfoDBProvider wifidbProvider = new GMWifiInfoDBProvider();
	private String TAG = GMWifiInfoDBProvider.class.getSimpleName();

	public static GMWifiInfoDBProvider getInstance() {

		return wifidbProvider;
	}

	public GMWifiInfoDBProvider() {

	}

	public void insertWifiInfo(String ssid, String pwd) {

		// A null or empty SSID or password is ignored, so nothing blank is stored.
		if (ssid == null || ssid.isEmpty() || pwd == null || pwd.isEmpty()) {
			return;
		}

		String storedPwd = getPwdBySSID(ssid);

		if (storedPwd != null) {
			updateWifiInfo(ssid, pwd);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("ssid", ssid);
			cv.put("pwd", pwd);
			try {
				GMDBProvider.getInstance().mDatabase.insert("wifiinfo", null, cv);
			} catch (Exception e) {
				Log.e(TAG, "insert wifiinfo exception " + e.getMessage());
			}
		}
	}

	/**
	 * Returns the pwd of the first row matching the SSID, or null when no row matches.
	 */
	public String getPwdBySSID(String ssid) {

		String ret = null;

		String selection = "ssid = ?";
		String[] selectionArgs = new String[] { ssid };

		Cursor cursor = GMDBProvider.getInstance().mDatabase.query("wifiinfo", null,
				selection, selectionArgs, null, null, null, null);

		if (cursor.getCount() == 0) {
			cursor.close();
			return ret;
		}

		if (cursor.moveToFirst() == false) {
			cursor.close();
			return ret;
		}

		ret = cursor.getString(cursor.getColumnIndex("pwd"));

		cursor.close();
		return ret;
	}

	/**
	 * Exceptions from the update are caught and logged, and insertWifiInfo returns nothing either
	 * way.
	 */
	private void updateWifiInfo(String ssid, String pwd) {

		ContentValues cv = new ContentValues();
		cv.put("ssid", ssid);
		cv.put("pwd", pwd);

		String where = "ssid = ?";
		String[] whereArg = { ssid };

		try {
			GMDBProvider.getInstance().mDatabase.update("wifiinfo", cv, where, whereArg);
		} catch (Exception e) {
			Log.e(TAG, "updateWifiInfo wifiinfo exception " + e.getMessage());
		}
	}
}
