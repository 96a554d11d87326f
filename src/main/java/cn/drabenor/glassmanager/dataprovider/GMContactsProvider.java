/*
 * Keeps MyContact records in the contact table and removes a contact's messages from smsinfo when
 * that contact is deleted. On write, getStrPhones flattens each phone list into a JSON array
 * string, and readContacts parses it back on read, so both must use the same keys: type, typeName
 * and phoneNamber. insertContactItem looks up the contactid through getContactList and either
 * inserts a row or falls through to updateContact. Successful writes and deletes are passed to the
 * inherited observers, and checkContact scans the stored list to sort a candidate into one of the
 * TYPE_ codes.
 */
package cn.drabenor.glassmanager.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.drabenor.glassmanager.helper.GMContactsHelper;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMContactsProvider extends GMProvider {
	private final static String TAG = GMContactsProvider.class.getSimpleName();
	private static GMContactsProvider contactsProvider = new GMContactsProvider();
	/**
	 * Copied once, when the static instance is built, so GMDBProvider.init must run before this
	 * class loads.
	 */
	private SQLiteDatabase mSQLdb = GMDBProvider.getInstance().mDatabase;

	public static final int TYPE_CONTACT_NORMAL = 0;
	public static final int TYPE_REPEATED_CONTACT = 1;
	public static final int TYPE_REPEATED_PHONE = 2;

	public static GMContactsProvider getInstance() {
		return contactsProvider;
	}

	public long insertContactItem(MyContact item) {// insert
		long result = 0; // -1 error
		ArrayList<MyContact> contactList = getContactList("contactid = ?", new String[] {
				item.getContactId() });
		int count = contactList.size();
		if (count == 0) {
			ContentValues cv = new ContentValues();
			cv.put("contactid", item.getContactId());
			cv.put("creation_time", item.getCreateTime());
			cv.put("modified_time", item.getModefiedTime());
			cv.put("default_phone", item.getDefaultPhone());
			cv.put("contact_name", item.getDisplayName());
			cv.put("phones", getStrPhones(item));
			cv.put("contact_type", item.getType());
			// Only the first image URL is kept. With no URLs an empty string is stored, which
			// readContacts later returns as a one-element list holding "".
			if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
				cv.put("default_headurl", item.getImageUrls().get(0));
			} else {
				cv.put("default_headurl", "");
			}
			result = mSQLdb.insert(GMDBProvider.TABLE_CONTACT,
					null,
					cv);
			if(result != -1) {
				for (GMDBObserver observer : mDbObserver) {
					observer.onInserted(item);
				}
			}
			Log.d(TAG, "insertContactItem: result: " + result);
			return result;
		} else { // update
			return updateContact(item);
		}
	}

	/**
	 * Rewrites only modified_time, default_phone, contact_name and phones; creation_time,
	 * contact_type and default_headurl keep their stored values. Returns the count of rows
	 * changed, and observers hear of the update only when that count is exactly 1.
	 */
	public long updateContact(MyContact item) { // update
		long result;
		ContentValues cv = new ContentValues();
		cv.put("modified_time", item.getModefiedTime());
		cv.put("default_phone", item.getDefaultPhone());
		cv.put("contact_name", item.getDisplayName());
		cv.put("phones", getStrPhones(item));
		String where = "contactid = ?";
		String[] whereArg = { item.getContactId() };
		result = mSQLdb.update(GMDBProvider.TABLE_CONTACT, cv, where, whereArg);
		if (result == 1) {
			for (GMDBObserver observer : mDbObserver) {
				observer.onUpdated(item);
			}
		}
		return result;
	}

	public void clearContact() {
		// The in-memory list in GMContactsHelper is cleared along with both tables, so it does not
		// keep contacts that are gone from storage.
		GMContactsHelper.getInstance().getList_myContacts().clear();
		mSQLdb.delete(GMDBProvider.TABLE_CONTACT, null, null);
		mSQLdb.delete(GMDBProvider.TABLE_SMS, null, null);
	}

	public void deleteContact(MyContact item) {
		if (item != null) {
			long result;
			result = mSQLdb.delete(GMDBProvider.TABLE_CONTACT,
					"contactid = ?", new String[] { item.getContactId() });
			if (result == 1) {
				for (GMDBObserver observer : mDbObserver) {
					observer.onDeleted(item);
				}
			}
			// The contact's message rows are deleted whether or not the contact row itself was
			// found.
			mSQLdb.delete(GMDBProvider.TABLE_SMS, "contactid = ?",
					new String[] { item.getContactId() });
		}
	}

	/**
	 * 根据名字模糊查询联系人列表
	 */
	public ArrayList<MyContact> queryContactsByName(String name) {
		// Results come newest modified first. Example: the name "an" becomes the pattern "%an%",
		// which matches both "Dana" and "Ann", because SQLite LIKE ignores case for ASCII letters.
		String sql = "select * from " + GMDBProvider.TABLE_CONTACT
				+ " where " + "contact_name" + " like ?"
				+ " order by " + "modified_time" + " desc";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = "%" + name + "%";
		Cursor cursor = mSQLdb.rawQuery(sql, selectionArgs);
		return readContacts(cursor);
	}

	public ArrayList<MyContact> getContactList(String sql, String[] whereArgs) {
		// This ordering decides which stored contact checkContact meets first, and so which code
		// it returns when several contacts match.
		String orderBy = ("modified_time") + " desc";
		Cursor cursor = mSQLdb.query(GMDBProvider.TABLE_CONTACT, null, sql,
				whereArgs, null, null, orderBy, null);
		return readContacts(cursor);
	}

	/**
	 * Returns an empty list, never null. If one row's phones JSON fails to parse, the stack trace
	 * is printed, setPhoneNumber is skipped for that row, and the contact is still added.
	 */
	private ArrayList<MyContact> readContacts(Cursor cursor) {
		ArrayList<MyContact> contacts = new ArrayList<MyContact>();
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				if (cursor.moveToFirst() == false) {
					cursor.close();
				} else {
					do {
						MyContact contact = new MyContact();
						contact.setContactId(cursor.getString(cursor
								.getColumnIndex("contactid")));
						contact.setCreateTime(cursor.getString(cursor
								.getColumnIndex("creation_time")));
						contact.setModefiedTime(cursor.getString(cursor
								.getColumnIndex("modified_time")));
						contact.setDefaultPhone(cursor.getString(cursor
								.getColumnIndex("default_phone")));
						contact.setDisplayName(cursor.getString(cursor
								.getColumnIndex("contact_name")));
						ArrayList<String> list_headurls = new ArrayList<String>();
						list_headurls.add(cursor.getString(cursor
								.getColumnIndex("default_headurl")));
						contact.setImageUrls(list_headurls);

						String phones = cursor.getString(cursor
								.getColumnIndex("phones"));
						ArrayList<PhoneType> list_phone = contact
								.getPhoneNumber();
						list_phone.clear();
						JSONArray jarray;
						try {
							// Each element is fetched as a string and parsed again as an object;
							// this works because getString renders a nested JSONObject as its JSON
							// text.
							jarray = new JSONArray(phones);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject json = new JSONObject(
										jarray.getString(i));
								PhoneType ptype = new PhoneType();
								ptype.setType(json.getInt("type"));
								ptype.setTypeName(json.getString("typeName"));
								ptype.setPhoneNamber(json
										.getString("phoneNamber"));
								list_phone.add(ptype);
							}
							contact.setPhoneNumber(list_phone);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						contacts.add(contact);
					} while (cursor.moveToNext() == true);
					cursor.close();
				}
			}
		}
		return contacts;
	}

	/**
	 * @return 0:新联系人 1:同名联系人 2:号码已存在
	 */
	public int checkContact(MyContact mContact, ArrayList<PhoneType> list_phones) {
		// Reads the whole contact table on every call.
		ArrayList<MyContact> list_myContacts = getContactList(null, null);
		for (int contactIndex = 0, allsize = list_myContacts.size(); contactIndex < allsize; contactIndex++) {
			MyContact contact = list_myContacts.get(contactIndex);
			// Checks run per stored contact, in list order: same name first, then same default
			// phone, then each candidate number against the stored numbers and the stored default
			// phone. The first hit returns, so a contact that matches on both name and phone
			// yields TYPE_REPEATED_CONTACT.
			if (contact.getDisplayName().equals(mContact.getDisplayName())) {
				return TYPE_REPEATED_CONTACT;
			}
			if (contact.getDefaultPhone().equals(mContact.getDefaultPhone())) {
				return TYPE_REPEATED_PHONE;
			}

			for (int j = 0; j < list_phones.size(); j++)
				for (int phoneIndex = 0; phoneIndex < contact.getPhoneNumber()
						.size(); phoneIndex++) {
					if (list_phones
							.get(j)
							.getPhoneNamber()
							.equals(contact.getPhoneNumber().get(phoneIndex)
									.getPhoneNamber())) {
						return TYPE_REPEATED_PHONE;
					}
					// This comparison sits inside the loop over stored numbers, so it is never
					// reached for a stored contact whose number list is empty.
					if (list_phones.get(j).getPhoneNamber()
							.equals(contact.getDefaultPhone())) {
						return TYPE_REPEATED_PHONE;
					}

				}
		}

		return TYPE_CONTACT_NORMAL;
	}

	/**
	 * Example: one PhoneType with type 2, typeName "mobile" and number "123" becomes a one-element
	 * array whose object holds those values under type, typeName and phoneNamber. A PhoneType that
	 * fails to serialize is left out of the array.
	 */
	private String getStrPhones(MyContact contact) {
		ArrayList<PhoneType> list_phone = contact.getPhoneNumber();
		JSONArray jarray = new JSONArray();
		for (int i = 0; i < list_phone.size(); i++) {
			PhoneType ptype = list_phone.get(i);
			JSONObject json = new JSONObject();
			try {
				json.put("type", ptype.getType());
				json.put("typeName", ptype.getTypeName());
				json.put("phoneNamber", ptype.getPhoneNamber());
				jarray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jarray.toString();
	}

}
