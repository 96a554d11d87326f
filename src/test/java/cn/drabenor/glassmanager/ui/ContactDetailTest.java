package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.models.MyContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: a contact's detail, edited (with its picture) and deleted. */
public class ContactDetailTest extends ContactsTestBase {

	private ContactDetailActivity openDetail(String name) throws Exception {
		int position = 1 + names().indexOf(name);
		list().performItemClick(list().getChildAt(position), position, position);
		return nextScreen(main, ContactDetailActivity.class);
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

	@Test
	public void editSendsNameDefaultPhoneAndPicture() throws Exception {
		openContactsTab();
		final ContactDetailActivity detail = openDetail("王经理");
		((EditText) detail.findViewById(R.id.edt_cta_name)).setText("王总");
		((LinearLayout) detail.findViewById(R.id.ll_userphone)).getChildAt(1).performClick();
		detail.findViewById(R.id.txt_submit).performClick();
		waitUntil("the update", () -> detail.isFinishing());

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = serverContact("王总");
		assertEquals("02155550000", sent.getJSONArray("phoneNumber").getJSONObject(0).getString("defaultphone"));
		assertEquals(1, sent.getJSONArray("imageUrls").length());
		List<MyContact> stored = GMContactsProvider.getInstance().queryContactsByName("王总");
		assertEquals("02155550000", stored.get(0).getDefaultPhone());
		assertTrue(names().contains("王总"));
	}

	@Test
	public void deleteRemovesTheContactOnServerAndPhone() throws Exception {
		openContactsTab();
		final ContactDetailActivity detail = openDetail("妈妈");
		detail.findViewById(R.id.btn_del_contact).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitUntil("the delete", () -> detail.isFinishing());

		assertEquals(null, serverContact("妈妈"));
		assertEquals(0, GMContactsProvider.getInstance().queryContactsByName("妈妈").size());
		assertEquals(java.util.Arrays.asList("王经理"), names());
	}
}
