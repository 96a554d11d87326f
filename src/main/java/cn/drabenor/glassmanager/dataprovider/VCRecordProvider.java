/*
 * Stores video-call records in the "vcrecord" SQLite table and reads them back as VideoCallRecord
 * objects, with enum fields saved as text. Writes go through insertRecord, updateRecord and
 * deleteRecord, which tell the observers held by GMProvider only after a successful change;
 * deleteLocalRecord deletes without telling them. Every read ends in getVCRecords, which runs an
 * optional where clause and hands the cursor to readRecord to build the list.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.drabenor.glassmanager.models.VideoCallRecord;
import cn.drabenor.glassmanager.models.VideoCallRecord.CallType;
import cn.drabenor.glassmanager.models.VideoCallRecord.RecordType;
import cn.drabenor.glassmanager.models.VideoCallRecord.RingType;
import cn.drabenor.glassmanager.models.VideoCallRecord.TerminalType;

import java.util.ArrayList;

public class VCRecordProvider extends GMProvider {

	private static VCRecordProvider instance = new VCRecordProvider();

	/**
	 * Taken once in the constructor; because the static instance is built when the class loads, it
	 * holds whatever GMDBProvider's mDatabase was at that moment.
	 */
	private SQLiteDatabase mSQLdb;
	private String TAG = VCRecordProvider.class.getSimpleName();
	
	public static VCRecordProvider getInstance() {
		return instance;
	}
	
	public VCRecordProvider() {
		mSQLdb = GMDBProvider.getInstance().mDatabase;
	}
	
	public long insertRecord(VideoCallRecord record) {
		Log.i(TAG, "insertRecord  "+ record.getRecordId());
		long result = 0;
		ArrayList<VideoCallRecord> mRecords = getVCRecords("recordId = ?",
				new String[] { record.getRecordId() });
		// An existing row is overwritten only when the incoming call is Missed or Reject and the
		// stored one is not Missed. For example, stored Reject with incoming Missed updates,
		// stored Missed with incoming Reject returns 0, and any other incoming type returns 0 with
		// nothing changed.
		if (mRecords.size() > 0) {
			if (record.getRecordId().equals(mRecords.get(0).getRecordId())
					&& (record.getCallType().equals(CallType.Missed) || record
							.getCallType().equals(CallType.Reject))) {
				if (mRecords.get(0).getCallType().equals(CallType.Missed))
					result = 0;
				else
					result = updateRecord(record);
			} else {
				result = 0;
			}
		} else {

			ContentValues cv = new ContentValues();
			cv.put("Id", record.getId());
			cv.put("recordId", record.getRecordId());
			cv.put("contactId", record.getContactId());
			cv.put("ringType", record.getRingType().toString());
			cv.put("callType", record.getCallType().toString());
			cv.put("callTime", record.getCallTime());
			cv.put("callDuration", record.getCallDuration());
			cv.put("terminalType", record.getTerminalType().toString());
			cv.put("recordType", record.getRecordType().toString());
			try {

				// insert gives the new row id or -1; observers hear about it only when it isn't
				// -1, and an exception leaves result at 0.
				result = mSQLdb.insert("vcrecord", null, cv);
				if (result != -1) {
					for (GMDBObserver observer : mDbObserver) {
						observer.onInserted(record);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "insertRecord  error " + e.getMessage());
			}

		}
		Log.d(TAG, "insertFriend: result: " + result);

		return result;
	}

	/**
	 * Rewrites every column except Id and recordId for the row keyed by recordId and returns the
	 * number of rows changed, or 0 when nothing matched or the update threw; observers are told
	 * only when exactly one row changed.
	 */
	public long updateRecord(VideoCallRecord record) {
		Log.i(TAG, "updateRecord  "+ record.getRecordId());
		ContentValues cv = new ContentValues();
		cv.put("contactId", record.getContactId());
		cv.put("ringType", record.getRingType().toString());
		cv.put("callType", record.getCallType().toString());
		cv.put("callTime", record.getCallTime());
		cv.put("callDuration", record.getCallDuration());
		cv.put("terminalType", record.getTerminalType().toString());
		cv.put("recordType", record.getRecordType().toString());

		long result = 0;
		try {
			result = mSQLdb.update("vcrecord", cv, "recordId = ?",
					new String[] { record.getRecordId() });
			if (result == 1) {
				for (GMDBObserver observer : mDbObserver) {
					observer.onUpdated(record);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "updateRecord  error "+ e.getMessage());
		}

		return result;
	}

	/**
	 * A null record returns without touching the table; onDeleted fires only when exactly one row
	 * with that recordId was removed.
	 */
	public void deleteRecord(VideoCallRecord record) {
		try {
			if (record == null)
				return;
			int result = mSQLdb.delete("vcrecord", "recordId = ?",
					new String[] { record.getRecordId() });
			if (result == 1) {
				for (GMDBObserver observer : mDbObserver) {
					observer.onDeleted(record);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "deleteRecord  error "+ e.getMessage());
		}
	}
	public void deleteLocalRecord(){
		try {
			mSQLdb.delete("vcrecord", "recordType = ?",
					new String[] { RecordType.Local.toString() });
			
		} catch (Exception e) {
			Log.e(TAG, "deleteLocalRecord  error "+ e.getMessage());
		}
	}
	
	public ArrayList<VideoCallRecord> getLocalRecord(){
		return getVCRecords("recordType = ?", new String[]{RecordType.Local.toString()});
	}
	public ArrayList<VideoCallRecord> getUploadRecord(){
		return getVCRecords("recordType = ?", new String[]{RecordType.Upload.toString()});
	}
	/**
	 * If the query throws, the null cursor makes readRecord return an empty list, so a failure
	 * looks the same as no matching rows.
	 */
	public ArrayList<VideoCallRecord> getVCRecords(String where, String[] selectArgs) {

		Cursor cursor = null;
		try {
			cursor = mSQLdb.query("vcrecord", null, where, selectArgs, null,
					null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "getVCRecords  query "+ e.getMessage());
		}
		return readRecord(cursor);
	}

	private ArrayList<VideoCallRecord> readRecord(Cursor cursor) {
		ArrayList<VideoCallRecord> mRecord = new ArrayList<VideoCallRecord>();
		if (cursor == null)
			return mRecord;
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			return mRecord;
		}

		try {
			do {
				VideoCallRecord record = new VideoCallRecord();
				record.setId(cursor.getString(cursor.getColumnIndex("Id")));
				record.setRecordId(cursor.getString(cursor
						.getColumnIndex("recordId")));
				record.setContactId(cursor.getString(cursor
						.getColumnIndex("contactId")));
				// valueOf turns the stored text back into the enum; text that matches no constant
				// throws, which ends the loop and returns the records already read.
				record.setRingType(RingType.valueOf(cursor.getString(cursor
						.getColumnIndex("ringType"))));
				record.setCallType(CallType.valueOf(cursor.getString(cursor
						.getColumnIndex("callType"))));
				record.setCallTime(cursor.getLong(
						cursor.getColumnIndex("callTime")));
				record.setCallDuration(cursor.getLong(cursor
						.getColumnIndex("callDuration")));
				record.setTerminalType(TerminalType.valueOf(cursor
						.getString(cursor.getColumnIndex("terminalType"))));
				record.setRecordType(RecordType.valueOf(cursor.getString(cursor
						.getColumnIndex("recordType"))));
				mRecord.add(record);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "readRecord  cursor read "+ e.getMessage());
		}

		return mRecord;
	}
}
