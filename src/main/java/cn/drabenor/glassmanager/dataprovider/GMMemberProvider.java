/*
 * Stores user login records in the "userinfo" table through GMDBProvider's shared database handle.
 * insertUserinfo works as an upsert. getUserById says whether the userid already has a row, and
 * that picks either updateMember or a fresh insert. Each of those notifies the GMProvider
 * observers on success. getdbToken reads the token column of the first row the query returns.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cn.drabenor.glassmanager.models.GMMember;

public class GMMemberProvider extends GMProvider {

	private static final String TAG = GMMemberProvider.class.getSimpleName();
	private static GMMemberProvider memberProvider = null;
	
	public static GMMemberProvider getInstance() {
		
		if (memberProvider == null) {
			memberProvider = new GMMemberProvider();
		}
		
		return memberProvider;
	}
	
	public GMMemberProvider() {
		
	}
	
	/**
	 * insert user info into database, or update it if the user already exists
	 * @param member
	 * 			the member to store
	 * @return
	 * 		if insert success, the row ID of the newly inserted row 
	 * 		will be returned. Return -1 for error.
	 */
	public long insertUserinfo(GMMember member){
		
		// Stays -1 if insert throws, because the exception is caught and only logged.
		long ret = -1;
		
		// getUserById gives 1 when a row exists. An existing user then takes the update path, and
		// the return value becomes the updated row count rather than a row ID.
		if(getUserById(member.getUserId()) > 0){
			ret = updateMember(member);
		}
		else{
			ContentValues cv = new ContentValues();
			cv.put("userid", member.getUserId());
			cv.put("loginname", member.getLoginName());
			cv.put("pwd", member.getUserPwd());
			cv.put("token", member.getToken());
			cv.put("accesstoken", member.getAccessToken());
			cv.put("mutabletoken", member.getMutabletoken());
			try {
				ret = GMDBProvider.getInstance().mDatabase.insert("userinfo", null, cv);
				
				if(ret != -1){
					for(GMDBObserver o : mDbObserver)
						o.onInserted(member);
				}
			}
			catch(Exception e) {
				Log.e(TAG, "insert timeline exception " + e.getMessage());
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Queries all rows with no ordering and returns the token of the first one. An empty table
	 * gives "" rather than null.
	 */
	public String getdbToken(){
		
		String token = "";
		
		Cursor cursor = GMDBProvider.getInstance().mDatabase.query("userinfo", 
				null, null, null, null, null, null, null);
		//cursor have no information
		if (cursor.getCount() == 0) {
			cursor.close();
			return token;
		}
		//current cursor is invalid
		if(cursor.moveToFirst() == false) {
			cursor.close();
			return token;
		}
		//get information from cursor
		token=cursor.getString(cursor.getColumnIndex("token"));
		cursor.close();
		return token;
	}
	
	/**
	 * Returns 1 if at least one row has this userid and 0 otherwise; it serves as a flag, not a
	 * count.
	 */
	public int getUserById(String userId) {

		int ret = 0;

		String selection = "userid = ?";
		String[] selectionArgs = new String[] { userId };

		Cursor cursor = GMDBProvider.getInstance().mDatabase.query("userinfo", null, selection,
				selectionArgs, null, null, null, null);

		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		} else if (cursor.moveToFirst() == false) {
			cursor.close();
			return 0;
		} else {
			ret = 1;
		}

		cursor.close();
		return ret;
	}
	
	/**
	 * userid is only the match key and is not rewritten. Observers hear onUpdated only when
	 * exactly one row changed.
	 */
	public long updateMember(GMMember member){
		
		ContentValues cv = new ContentValues();
		cv.put("loginname", member.getLoginName());
		cv.put("pwd", member.getUserPwd());
		cv.put("token", member.getToken());
		cv.put("accesstoken", member.getAccessToken());
		cv.put("mutabletoken", member.getMutabletoken());
		String where = "userid = ?";
		String[] whereArg = {member.getUserId()};
		
		long result = GMDBProvider.getInstance().mDatabase.update("userinfo", 
				cv, where, whereArg);
		
		if (result == 1) {
			for(GMDBObserver tmpListener : mDbObserver) 
				tmpListener.onUpdated(member);
		}
		
		return result;
	}
}
