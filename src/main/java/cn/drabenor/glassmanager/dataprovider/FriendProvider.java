/*
 * Stores Friend records in the friend table of the shared database that GMDBProvider holds, and
 * reads them back. insertFriend first queries by contactid through getFriends, then either inserts
 * a new row or hands off to updateFriend, so it works as an upsert. Insert, update and delete each
 * notify the observers in the inherited mDbObserver, but only when the write succeeded. Every call
 * uses one database reference copied when the singleton is built, so GMDBProvider.init must run
 * before this class is first loaded.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.models.Friend;

import java.util.ArrayList;

public class FriendProvider extends GMProvider {
	private String TAG = FriendProvider.class.getSimpleName();
	private static FriendProvider mInstance = new FriendProvider();
	/**
	 * Read once, when the static instance is built; if init has not opened the database by then,
	 * this stays null for the life of the singleton.
	 */
	private SQLiteDatabase mSQLdb = GMDBProvider.getInstance().mDatabase;
	public static FriendProvider getInstance() {
		return mInstance;
	}
	public long insertFriend(Friend friend) {// insert
		// Ends as the new row id, or -1 when SQLite rejects the insert; on the update path the
		// method returns the count of rows changed instead, 0 or 1, since contactid is the primary
		// key.
		long result = 0; // -1 error
		ArrayList<Friend> friendsList = getFriends("contactid = ?", new String[] {
				friend.getContactId()});
		int count = friendsList.size();
		if (count == 0) {
			ContentValues cv = new ContentValues();
			cv.put("contactid", friend.getContactId());
			cv.put("displayName", friend.getDisplayName());
			cv.put("id", friend.getId());
			cv.put("imageUrls", friend.getImageUrl());
			cv.put("source", friend.getSource());
			cv.put("kind", friend.getKind());
			cv.put("priority", friend.getPriority());
			result = mSQLdb.insert(GMDBProvider.TABLE_FRIEND,
					null,
					cv);
			if(result != -1) {
				for (GMDBObserver observer : mDbObserver) {
					observer.onInserted(friend);
				}
			}
			Log.d(TAG, "insertFriend: result: " + result);
			return result;
		} else { // update
			return updateFriend(friend);
		}
	}

	public long updateFriend(Friend friend) { // update
		long result;
		ContentValues cv = new ContentValues();
		cv.put("contactid", friend.getContactId());
		cv.put("displayName", friend.getDisplayName());
		cv.put("id", friend.getId());
		cv.put("imageUrls", friend.getImageUrl());
		cv.put("source", friend.getSource());
		cv.put("kind", friend.getKind());
		cv.put("priority", friend.getPriority());
		String where = "contactid = ?";
		String[] whereArg = { friend.getContactId() };
		result = mSQLdb.update(GMDBProvider.TABLE_FRIEND, cv, where, whereArg);
		// Only an exact single-row change is reported; 0 means no stored row had this contactid.
		if (result == 1) {
			for (GMDBObserver observer : mDbObserver) {
				observer.onUpdated(friend);
			}
		}
		return result;
	}

	public void clearFriends() {
		// Empties the in-memory list kept by FriendsHelper together with the table, so neither one
		// holds friends the other has dropped.
		FriendsHelper.getInstance().getListFriends().clear();
		mSQLdb.delete(GMDBProvider.TABLE_FRIEND, null, null);
	}

	public void deleteFriend(Friend friend) {
		if (friend != null) {
			long result;
			result = mSQLdb.delete(GMDBProvider.TABLE_FRIEND,
					"contactid = ?", new String[] { friend.getContactId() });
			// A delete that matched no contactid returns 0, and no observer is told.
			if (result == 1) {
				for (GMDBObserver observer : mDbObserver) {
					observer.onDeleted(friend);
				}
			}
		}
	}

	public ArrayList<Friend> getFriends(String sql, String[] whereArgs) {
		Cursor cursor = mSQLdb.query(GMDBProvider.TABLE_FRIEND, null, sql,
				whereArgs, null, null, null, null);
		return readFriends(cursor);
	}

	/**
	 * Returns an empty list, never null, for a null cursor or a cursor with no rows; the cursor is
	 * closed on each normal path that has one.
	 */
	private ArrayList<Friend> readFriends(Cursor cursor) {
		ArrayList<Friend> contacts = new ArrayList<Friend>();
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				if (cursor.moveToFirst() == false) {
					cursor.close();
				} else {
					do {
						Friend friend = new Friend();
						friend.setContactId(cursor.getString(cursor.getColumnIndex("contactid")));
						friend.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
						friend.setId(cursor.getString(cursor.getColumnIndex("id")));
						friend.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrls")));
						friend.setSource(cursor.getString(cursor.getColumnIndex("source")));
						friend.setKind(cursor.getString(cursor.getColumnIndex("kind")));
						// priority is the only column read as an int; all others are read as
						// strings.
						friend.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
						contacts.add(friend);
					} while (cursor.moveToNext() == true);
					cursor.close();
				}
			}
		}
		return contacts;
	}
}
