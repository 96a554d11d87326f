package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.models.MyContact;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: adding a contact, typed in or picked from the phone book; duplicates and the limit refused. */
public class AddContactTest extends ContactsTestBase {

	/** The phone's own phone book: contact 7, 张三, with a mobile and a work number. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A picked contact's URI, such as the contacts URI with 7 appended, has a path
			// starting with /contacts/ and gets the contact row; every other query, whatever its
			// selection, gets both numbers of contact 7.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contact = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
						Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID });
				contact.addRow(new Object[] { 7, "张三", 1, 0 });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER });
			// The spaces are kept here on purpose: the upload is expected to carry this number as
			// 13600000001.
			phones.addRow(new Object[] { 7, Phone.TYPE_MOBILE, "136 0000 0001" });
			phones.addRow(new Object[] { 7, Phone.TYPE_WORK, "13600000002" });
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Kept because Robolectric's receiveResult finds the request code through the very intent the
	 * main screen started.
	 */
	private Intent addIntent;

	/** Taps the add icon and brings up the screen it starts. */
	private ContactsActivity tapAdd() {
		main.findViewById(R.id.addbutton).performClick();
		addIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ContactsActivity.class, addIntent).setup().get();
	}

	private JSONObject serverContact(String name) throws Exception {
		JSONArray contacts = server.contactList("1001").getJSONArray("contacts");
		for (int i = 0; i < contacts.length(); i++) {
			if (contacts.getJSONObject(i).getString("displayName").equals(name)) {
				return contacts.getJSONObject(i);
			}
		}
		return null;
	}

	private static String defaultPhone(JSONObject contact) throws Exception {
		// The default number sits in the first entry of the contact's phoneNumber array.
		return contact.getJSONArray("phoneNumber").getJSONObject(0).getString("defaultphone");
	}

	/** Fills in a name and one number and taps the submit text. */
	private void submit(ContactsActivity add, String name, String phone) {
		((EditText) add.findViewById(R.id.edt_name)).setText(name);
		// The add row is tapped between the name and the number, the order the screen is used in,
		// before the number field is filled.
		add.findViewById(R.id.ll_add_contact).performClick();
		((EditText) add.findViewById(R.id.edt_userphone)).setText(phone);
		add.findViewById(R.id.txt_submit).performClick();
	}

	@Test
	public void typedContactIsUploadedAndListed() throws Exception {
		openContactsTab();
		final ContactsActivity add = tapAdd();
		submit(add, "李四", "13700000009");
		// The add screen finishing itself marks the end of the upload.
		waitUntil("the upload", () -> add.isFinishing());

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000009", defaultPhone(serverContact("李四")));
		assertTrue(names().contains("李四"));
	}

	@Test
	public void pickFromPhoneBookAsksForTheNumber() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		openContactsTab();
		ContactsActivity add = tapAdd();
		add.findViewById(R.id.ll_from_mobile).performClick();
		// The add screen's own result code, with no data, goes back to the main screen, which
		// answers by starting the phone-book pick.
		shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), null);

		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.getData());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));

		// the number dialog: tap the work number, then confirm
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_checkphone_parent);
		// One row for each of contact 7's two numbers; row 1 is the work number.
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).findViewById(R.id.ll_itemphone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitUntil("the picked contact in the list", () -> names().contains("张三"));
		// Confirming closes the number dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		JSONObject uploaded = serverContact("张三");
		assertEquals("13600000002", defaultPhone(uploaded));
		// Three entries: the chosen default and then the phone book's numbers, with the mobile in
		// the second entry stripped of its spaces.
		assertEquals(3, uploaded.getJSONArray("phoneNumber").length());
		assertEquals("13600000001", uploaded.getJSONArray("phoneNumber").getJSONObject(1).getString("phoneNamber"));
	}

	@Test
	public void numberOfAnotherContactIsRefused() throws Exception {
		openContactsTab();
		ContactsActivity add = tapAdd();
		// This number already belongs to another contact of the account, so nothing is uploaded.
		submit(add, "李四", "13900000001");

		assertEquals("该号码已存在于其他联系人中", ShadowToast.getTextOfLatestToast());
		assertNull(serverContact("李四"));
	}

	@Test
	public void twelveContactsAreTheLimit() throws Exception {
		openContactsTab();
		// Ten contacts go straight into the local provider with no upload; at that count the add
		// icon shows the limit toast and starts no screen.
		for (int i = 0; i < 10; i++) {
			MyContact contact = new MyContact();
			contact.setContactId("local" + i);
			contact.setDisplayName("联系人" + i);
			GMContactsProvider.getInstance().insertContactItem(contact);
		}
		main.findViewById(R.id.addbutton).performClick();

		assertEquals("数量已达上限，无法继续添加", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
