/*
 * Opens the app's single SQLite database and exposes it through the public mDatabase field that
 * the other providers read. init must be called with a Context before any provider uses mDatabase.
 * It builds an SQLiteOpenHelper whose onCreate runs createTable and whose onUpgrade drops the
 * tables and then recreates them. clear empties most tables without changing the schema.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GMDBProvider {
	private static GMDBProvider gmdbProvider;
	public final static String DATABASE_NAME = "myglass.db";
	/**
	 * Raising this value makes onUpgrade drop and recreate the tables, so stored data is lost.
	 * Lowering it triggers SQLiteOpenHelper's default downgrade handling, which throws when the
	 * database is opened.
	 */
	public final static int DATABASE_VERSION = 4;
	/**
	 * Null until init runs; providers that copy this field when they are constructed keep whatever
	 * value it had at that moment.
	 */
	public SQLiteDatabase mDatabase;
	public static final String TABLE_CONTACT = "contact"; // -通讯录
	public static final String TABLE_SMS = "smsinfo"; // -消息
	public static final String TABLE_DEVICE = "device"; // 主机设备 -
	public static final String TABLE_USER = "userinfo"; // -我的资料
	public static final String TABLE_FRIEND = "friend"; // -我的好友
	public static final String TABLE_VCRECORD = "vcrecord"; // -通话记录
	public static final String TABLE_WIFI = "wifiinfo"; // -最近使用的wifi
	public static final String TABLE_CAMERA_CONFIG = "camera"; // -摄像头参数配置
	private SQLiteOpenHelper mSQLiteOpenHelper;
	private static String TAG = "db";

	public static GMDBProvider getInstance() {
		if (gmdbProvider == null) {
			gmdbProvider = new GMDBProvider();
		}
		return gmdbProvider;
	}

	public void init(Context context) {
		// A second init call does nothing, so the helper keeps the Context from the first call.
		if (mSQLiteOpenHelper == null) {
			mSQLiteOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME,
					null, DATABASE_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					createTable(db);
				}

				@Override
				public void onUpgrade(final SQLiteDatabase db,
						final int oldVersion, final int newVersion) {
					// Drops and recreates the tables instead of migrating them, whatever the old
					// and new versions are.
					dropTable(db);
					createTable(db);
				}
			};
			// Opens or creates the database file here; onCreate or onUpgrade runs inside this
			// call, on the calling thread.
			mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		}
	}

	/**
	 * Deletes the rows from every table except wifiinfo, and leaves the tables themselves in
	 * place.
	 */
	public void clear() {
		mDatabase.delete(TABLE_CONTACT, null, null);
		mDatabase.delete(TABLE_DEVICE, null, null);
		mDatabase.delete(TABLE_SMS, null, null);
		mDatabase.delete(TABLE_USER, null, null);
		mDatabase.delete(TABLE_FRIEND, null, null);
		mDatabase.delete(TABLE_VCRECORD, null, null);
		mDatabase.delete(TABLE_CAMERA_CONFIG, null, null);
	}

	private void dropTable(SQLiteDatabase db) {
		// wifiinfo is not dropped here, and createTable uses IF NOT EXISTS, so that table keeps
		// its rows across an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIEND);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VCRECORD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERA_CONFIG);
	}

	private void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS turns each statement into a no-op for a table that already exists. The
		// column names here must match the ContentValues keys and getColumnIndex names the
		// providers use; a name that does not match makes getColumnIndex return -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_CONTACT
				+ " ("
				+ "contactid"
				+ " varchar PRIMARY KEY,"
				+ "creation_time"
				+ " INTEGER,"
				+ "modified_time"
				+ " INTEGER,"
				+ "default_phone"
				+ " varchar,"
				+ "contact_name"
				+ " varchar,"
				+ "phones"
				+ " varchar,"
				+ "contact_type"
				+ " varchar,"
				+ "default_headurl" + " varchar" + ")");

		// The isread, isdelete, iscollection and issync flags default to 0 when an insert leaves
		// them out.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SMS
				+ " ("
				+ "_id varchar PRIMARY KEY,"
				+ "creation_time" + " INTEGER,"
				+ "contactid varchar," + "phoneNumber varchar,"
				+ "status integer," + "content varchar,"
				+ "isread integer DEFAULT 0," // 未读已读
				+ "isdelete integer DEFAULT 0," // 是否删除
				+ "iscollection integer DEFAULT 0," // 是否收藏
				+ "issync integer DEFAULT 0" // 是否已同步到主机
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_DEVICE
				+ " ("
				+ "SerialNo"
				+ " varchar PRIMARY KEY,"
				+ "AccessToken"
				+ " varchar," + "Model" + " varchar,"
				+ "AvailableSpace" + " varchar," + "SysVersion"
				+ " varchar," + "HandwareVersion" + " varchar,"
				+ "ActiveTime" + " varchar," + "BindingState"
				+ " integer" + ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_USER
				+ " ("
				+ "userid"
				+ " varchar PRIMARY KEY,"
				+ "loginname"
				+ " varchar," + "pwd" + " varchar,"
				+ "token" + " varchar," + "accesstoken"
				+ " varchar," + "mutabletoken" + " varchar"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_FRIEND
				+ " ("
				+ "contactid"
				+ " varchar PRIMARY KEY,"
				+ "displayName"
				+ " varchar," + "id" + " varchar,"
				+ "imageUrls" + " varchar," + "source"
				+ " varchar," + "kind" + " varchar,"
				+ "priority" + " int"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_VCRECORD
				+ " ("
				+ "recordId"
				+ " varchar PRIMARY KEY,"
				+ "Id"
				+ " varchar," + "contactId" + " varchar,"
				+ "ringType" + " varchar," + "callType"
				+ " varchar," + "callTime" + " long,"
				+ "callDuration" + " long,"
				+ "terminalType" + " varchar,"
				+ "recordType" + " varchar"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WIFI
				+ " (" + "ssid" + " varchar PRIMARY KEY," + "pwd"
				+ " varchar" + ")");
		
		// The column order here differs from the order in which the providers put values, which
		// does no harm because ContentValues and the reads address columns by name.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_CAMERA_CONFIG
				+ " ("
				+ "config_name"
				+ " varchar PRIMARY KEY,"
				+ "exposure_compensation"
				+ " varchar,"
				+ "color_effect"
				+ " varchar,"
				+ "exposure_mode"
				+ " varchar,"
				+ "iso"
				+ " varchar,"
				+ "anti_banding"
				+ " varchar,"
				+ "sharpness"
				+ " varchar,"
				+ "brightness"
				+ " varchar,"
				+ "contrast"
				+ " varchar,"
				+ "white_balance"
				+ " varchar," + "focus_mode" + " varchar,"
				+ "video_stabilization" + " varchar" + ")");
		Log.d(TAG, "create myglass table ok ...");
	}

}
