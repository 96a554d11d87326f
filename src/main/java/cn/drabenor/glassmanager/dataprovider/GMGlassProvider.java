/*
 * Keeps paired glasses as rows of the SQLite "device" table, matched by SerialNo, on the database
 * handle that GMDBProvider holds. Inserts and updates copy each SmartGlass getter into one column
 * and then notify the observers inherited from GMProvider. Deletes and clears notify nobody. Reads
 * turn each row back into a SmartGlass and take every column as a string. insertDeviceItem first
 * asks getDevices whether the serial number is already stored, so only the first insert of a
 * serial adds a row.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.sdk.log.Log;

import java.util.ArrayList;

public class GMGlassProvider extends GMProvider {
	
	private static final String TAG = GMGlassProvider.class.getSimpleName();
	/**
	 * Copied once in the constructor, so GMDBProvider's mDatabase must already be set before the
	 * first getInstance call. A later reassignment of that field is not seen here.
	 */
	private SQLiteDatabase mSQLdb;
	private static GMGlassProvider glassProvider = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static GMGlassProvider getInstance() {
		
		if (glassProvider == null)
			glassProvider = new GMGlassProvider();
		
		return glassProvider;
	}
	
	public GMGlassProvider() {
		mSQLdb = GMDBProvider.getInstance().mDatabase;
	}
	
	public void clearDevicelist() {
		
		// A null where clause deletes every row, and no observer is told.
		mSQLdb.delete("device", null, null);
	}
	
	public long insertDeviceItem(SmartGlass glass){
		Log.d(TAG,"insertDeviceItem()...");
		// ret starts as the number of rows already holding this serial number. When that is
		// non-zero it stays a count rather than a row ID, and because it is not -1 the observers
		// still receive onInserted.
		long ret = getDevices("SerialNo = ?", new String[]{glass.getSerialNo()}).size();
		if (ret ==0) {
			ContentValues cv = new ContentValues();
			cv.put("SerialNo", glass.getSerialNo());
			cv.put("Model", glass.getModel());
			cv.put("AccessToken", glass.getAccessToken());
			cv.put("AvailableSpace", glass.getAvailableSpace());
			cv.put("SysVersion", glass.getSystemVersion());
			cv.put("HandwareVersion", glass.getHardwareVersion());
			cv.put("ActiveTime", glass.getActiveTime());
			// insert returns the new row ID, or -1 on failure; -1 skips the notification below.
			ret = mSQLdb.insert("device", null, cv);
		}
		if (ret != -1) {
			for (GMDBObserver tmpListener : mDbObserver) {
				tmpListener.onInserted(glass);
			}
		}
		
		return ret;
	}
	
	/**
	 * Rewrites every column of the rows whose SerialNo matches and returns how many rows changed,
	 * so 0 means no such device is stored.
	 */
	public long updateDevice(SmartGlass glass) {
		
		ContentValues cv = new ContentValues();
		cv.put("SerialNo", glass.getSerialNo());
		cv.put("Model", glass.getModel());
		cv.put("AccessToken", glass.getAccessToken());
		cv.put("AvailableSpace", glass.getAvailableSpace());
		cv.put("SysVersion", glass.getSystemVersion());
		cv.put("HandwareVersion", glass.getHardwareVersion());
		cv.put("ActiveTime", glass.getActiveTime());
		String where = "SerialNo = ?";
		String[] whereArg = {glass.getSerialNo()};
		
		long result = mSQLdb.update("device", cv, where, whereArg);
		//to database,only update 1.so 1 is most likely right
		if (result == 1) {
			for(GMDBObserver tmpListener : mDbObserver) 
				tmpListener.onUpdated(glass);
		}
		
		return result;
	}
	
	public void deleteDevice(SmartGlass glass) {
		
		// Removes all rows with this serial number without notifying observers.
		mSQLdb.delete("device", "SerialNo = ?", new String[]{glass.getSerialNo()});
	}
	
	/**
	 * selection and selectionArgs go straight into the SQLite query, and a null selection returns
	 * all rows. For example, ("SerialNo = ?", {"A1"}) lists the devices stored under A1. The
	 * result is an empty list, never null, when nothing matches.
	 */
	public ArrayList<SmartGlass> getDevices(String selection, String[] selectionArgs){
		
		ArrayList<SmartGlass> list_glass = new ArrayList<SmartGlass>();
		Cursor cursor = mSQLdb.query("device", null, 
				selection, selectionArgs, null, null, null, null);
		//cursor have no information
		if (cursor.getCount() == 0) {
			cursor.close();
			return list_glass;
		}
		//current cursor is invalid
		if(cursor.moveToFirst() == false) {
			cursor.close();
			return list_glass;
		}
		
		//get information from cursor
		do {	
			// Builds a fresh SmartGlass for each row. The column names must match the ones written
			// by insertDeviceItem, including "HandwareVersion".
			SmartGlass sglass = new  SmartGlass();
			sglass.setSerialNo(cursor.getString(cursor.getColumnIndex("SerialNo")));
			sglass.setModel(cursor.getString(cursor.getColumnIndex("Model")));
			sglass.setAccessToken(cursor.getString(cursor.getColumnIndex("AccessToken")));
			sglass.setAvailableSpace(cursor.getString(cursor.getColumnIndex("AvailableSpace")));
			sglass.setSystemVersion(cursor.getString(cursor.getColumnIndex("SysVersion")));
			sglass.setHardwareVersion(cursor.getString(cursor.getColumnIndex("HandwareVersion")));
			sglass.setActiveTime(cursor.getString(cursor.getColumnIndex("ActiveTime")));
			list_glass.add(sglass);
		}while (cursor.moveToNext());
		
		cursor.close();
		return list_glass;
	}
	
	/**
	 * Sorts by ActiveTime descending and keeps one row, so it returns the top entry or null when
	 * the table is empty.
	 */
	public SmartGlass getLastActiveDevice() {
		
		Log.d(TAG,"getLastActiveDevice()...");
		SmartGlass glass = null;
		
		// The order follows SQLite's comparison of the stored ActiveTime values.
		String orderBy = "ActiveTime desc";
		String limit = "1";
		Cursor cursor = mSQLdb.query("device", null, 
				null, null, null, null, orderBy, limit);
		//cursor have no information
		if (cursor.getCount() == 0) {
			Log.d(TAG,"getLastActiveDevice() cursor count is 0");
			cursor.close();
			return glass;
		}
		//current cursor is invalid
		if(cursor.moveToFirst() == false) {
			cursor.close();
			return glass;
		}
		
		//get information from cursor
		glass = new  SmartGlass();
		glass.setSerialNo(cursor.getString(cursor.getColumnIndex("SerialNo")));
		glass.setModel(cursor.getString(cursor.getColumnIndex("Model")));
		glass.setAccessToken(cursor.getString(cursor.getColumnIndex("AccessToken")));
		glass.setAvailableSpace(cursor.getString(cursor.getColumnIndex("AvailableSpace")));
		glass.setSystemVersion(cursor.getString(cursor.getColumnIndex("SysVersion")));
		glass.setHardwareVersion(cursor.getString(cursor.getColumnIndex("HandwareVersion")));
		glass.setActiveTime(cursor.getString(cursor.getColumnIndex("ActiveTime")));
		cursor.close();
		return glass;
	}
}
