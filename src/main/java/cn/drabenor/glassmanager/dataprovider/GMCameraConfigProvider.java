/*
 * Saves, lists, finds, updates and deletes named sets of camera settings in the camera table,
 * keyed by config_name. Each method fetches the database from GMDBProvider at call time instead of
 * caching it, so init only has to run before the first call, not before class load. Insert refuses
 * a name that is already stored by first looking it up with getCameraConfigByName, while
 * updateCameraConfig overwrites the row with the matching name. Both read methods copy the same
 * twelve columns into CameraConfig objects.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cn.drabenor.glassmanager.models.CameraConfig;

import java.util.ArrayList;
import java.util.List;

public class GMCameraConfigProvider extends GMProvider {
	private final static String TAG = GMCameraConfigProvider.class.getSimpleName();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static GMCameraConfigProvider cameraProvider = null;
	public static GMCameraConfigProvider getInstance() {
		if (cameraProvider == null) {
			cameraProvider = new GMCameraConfigProvider();
		}
		return cameraProvider;
	}
	
	/**
	 * Returns -2 when a config with this name already exists, -1 when insert reports failure or
	 * throws, and otherwise the new row id. Example: inserting a config named "night" twice gives
	 * a row id the first time and -2 the second.
	 */
	public long insertCameraConfig(CameraConfig config) {
		long ret = -1;
		CameraConfig target = getCameraConfigByName(config.getConfig_name());
		if (target != null) {
			return -2;
		}
		ContentValues cv = new ContentValues();
		cv.put("config_name", config.getConfig_name());
		cv.put("exposure_compensation", config.getExposure_compensation());
		cv.put("exposure_mode", config.getExposure_mode());
		cv.put("color_effect", config.getColor_effect());
		cv.put("white_balance", config.getWhite_balance());
		cv.put("focus_mode", config.getFocus_mode());
		cv.put("iso", config.getIso());
		cv.put("video_stabilization", config.getVideo_stabilization());
		cv.put("anti_banding", config.getAnti_banding());
		cv.put("sharpness", config.getSharpness());
		cv.put("brightness", config.getBrightness());
		cv.put("contrast", config.getContrast());
		try {
			ret = GMDBProvider.getInstance().mDatabase.insert(GMDBProvider.TABLE_CAMERA_CONFIG, null, cv);
		} catch(Exception e) {
			Log.e(TAG, "insert timeline exception " + e.getMessage());
		}
		return ret;
	}
	
	
	/**
	 * Returns null rather than an empty list when the table has no rows, so callers must check for
	 * null. No orderBy is given, so rows arrive in whatever order SQLite returns them.
	 */
	public List<CameraConfig> getCameraConfigList() {
		List<CameraConfig> config_list = null;
		Cursor cursor = GMDBProvider.getInstance().mDatabase.query(GMDBProvider.TABLE_CAMERA_CONFIG, null, null, null,
				null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else if (cursor.moveToFirst() == false) {
			cursor.close();
		} else {
			config_list = new ArrayList<CameraConfig>();
			do {
				CameraConfig config = new CameraConfig();
				config.setConfig_name(cursor.getString(cursor.getColumnIndex("config_name")));
				config.setExposure_compensation(cursor.getString(cursor.getColumnIndex("exposure_compensation")));
				config.setExposure_mode(cursor.getString(cursor.getColumnIndex("exposure_mode")));
				config.setColor_effect(cursor.getString(cursor.getColumnIndex("color_effect")));
				config.setWhite_balance(cursor.getString(cursor.getColumnIndex("white_balance")));
				config.setFocus_mode(cursor.getString(cursor.getColumnIndex("focus_mode")));
				config.setIso(cursor.getString(cursor.getColumnIndex("iso")));
				config.setAnti_banding(cursor.getString(cursor.getColumnIndex("anti_banding")));
				config.setSharpness(cursor.getString(cursor.getColumnIndex("sharpness")));
				config.setBrightness(cursor.getString(cursor.getColumnIndex("brightness")));
				config.setContrast(cursor.getString(cursor.getColumnIndex("contrast")));
				config.setVideo_stabilization(cursor.getString(cursor.getColumnIndex("video_stabilization")));
				config_list.add(config);
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		return config_list;
	}

	/**
	 * Returns -1 for a null name without touching the database; otherwise returns the number of
	 * rows removed, which is 0 or 1 because config_name is the primary key.
	 */
	public long deleteCameraSceneByName(String sceneName) {
		long ret = -1;
		if (sceneName == null) {
			return ret;
		}
		ret = GMDBProvider.getInstance().mDatabase.delete(GMDBProvider.TABLE_CAMERA_CONFIG,
				"config_name = ?", new String[] {sceneName });
		return ret;
	}
	
	/**
	 * Returns null when no row has this name; the primary key allows at most one match, so only
	 * the first row is read.
	 */
	public CameraConfig getCameraConfigByName(String config_name) {
		String where = "config_name = ?";
		String[] selectionArgs = {config_name};
		CameraConfig config = null;
		Cursor cursor = GMDBProvider.getInstance().mDatabase.query(GMDBProvider.TABLE_CAMERA_CONFIG, null, where, selectionArgs,
				null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else if (cursor.moveToFirst() == false) {
			cursor.close();
		} else {
			config = new CameraConfig();
			config.setConfig_name(cursor.getString(cursor.getColumnIndex("config_name")));
			config.setExposure_compensation(cursor.getString(cursor.getColumnIndex("exposure_compensation")));
			config.setExposure_mode(cursor.getString(cursor.getColumnIndex("exposure_mode")));
			config.setColor_effect(cursor.getString(cursor.getColumnIndex("color_effect")));
			config.setWhite_balance(cursor.getString(cursor.getColumnIndex("white_balance")));
			config.setFocus_mode(cursor.getString(cursor.getColumnIndex("focus_mode")));
			config.setIso(cursor.getString(cursor.getColumnIndex("iso")));
			config.setVideo_stabilization(cursor.getString(cursor.getColumnIndex("video_stabilization")));
			config.setAnti_banding(cursor.getString(cursor.getColumnIndex("anti_banding")));
			config.setSharpness(cursor.getString(cursor.getColumnIndex("sharpness")));
			config.setBrightness(cursor.getString(cursor.getColumnIndex("brightness")));
			config.setContrast(cursor.getString(cursor.getColumnIndex("contrast")));
			cursor.close();
		}
		
		
		return config;
	}
	
	
	/**
	 * Matches on config_name and rewrites every column, writing the name back with the same value.
	 * Returns the count of rows changed, which is 0 when the name is not stored, so this method
	 * never creates a config.
	 */
	public long updateCameraConfig(CameraConfig config) {
		long ret = -1;
		
		ContentValues cv = new ContentValues();
		cv.put("config_name", config.getConfig_name());
		cv.put("exposure_compensation", config.getExposure_compensation());
		cv.put("exposure_mode", config.getExposure_mode());
		cv.put("color_effect", config.getColor_effect());
		cv.put("white_balance", config.getWhite_balance());
		cv.put("focus_mode", config.getFocus_mode());
		cv.put("iso", config.getIso());
		cv.put("video_stabilization", config.getVideo_stabilization());
		cv.put("anti_banding", config.getAnti_banding());
		cv.put("sharpness", config.getSharpness());
		cv.put("brightness", config.getBrightness());
		cv.put("contrast", config.getContrast());
		
		String where = "config_name = ?";
		String[] whereArg = { config.getConfig_name() };
		ret = GMDBProvider.getInstance().mDatabase.update(GMDBProvider.TABLE_CAMERA_CONFIG, cv, where, whereArg);
		
		return ret;
	}
}
