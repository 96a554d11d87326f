/*
 * Runs the contact requests against the stub server after logging in: adding a contact with a
 * picture, updating one, deleting one twice, and fetching the list into the local contact table.
 * Each fetch rewrites what GMContactsProvider holds, and localPhones then reads the default
 * numbers back, sorted, to compare the tables.
 */
package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Jobs 17 to 19: contacts kept on the server. */
public class ContactRequestTest extends HttpTestBase {

	@Test
	public void addedContactComesBackWithServerIdAndPicture() throws Exception {
		GMMember member = login("13800000001", "alice123");
		MyContact contact = new MyContact();
		contact.setContactId("1001"); // the local placeholder ContactsActivity gives
		contact.setDisplayName("张三");
		contact.setDefaultPhone("13700000000");
		PhoneType phone = new PhoneType();
		phone.setType(2);
		phone.setTypeName("Mobile");
		phone.setPhoneNamber("13700000000");
		contact.getPhoneNumber().add(phone);
		// A short byte array sent as the picture; it has to come back from the server byte for
		// byte.
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 0, 1, 2 };
		Answer answer = new Answer();
		// The picture is sent as PNG together with the contact in a single request.
		http.putContact(answer, contact, new ByteArrayInputStream(picture), GMHttpUrl.ContentType_png);
		answer.await(MSG_ADD_CONTACTS_SUCCESS);
		// On success the local id is replaced by the id the server gave.
		assertNotEquals("1001", contact.getContactId());
		// The image URL stored on the contact is relative and is joined to serverContactlist
		// before being fetched.
		InputStream in = new URL(GMHttpUrl.serverContactlist + contact.getImageUrls().get(0)).openStream();
		assertArrayEquals(picture, in.readAllBytes());
		in.close();

		answer = new Answer();
		http.getContactList(answer, member);
		answer.await(MSG_GET_CONTACTS_SUCCESS);
		// After the fetch the local table holds the new number and the two numbers the server had
		// already, sorted so that order does not matter.
		assertEquals("[13700000000, 13900000001, 13900000002]", localPhones().toString());
	}

	@Test
	public void contactIsUpdatedAndDeleted() throws Exception {
		GMMember member = login("13800000001", "alice123");
		Answer answer = new Answer();
		http.getContactList(answer, member);
		answer.await(MSG_GET_CONTACTS_SUCCESS);
		// Both contacts come from the list the server already had, found by name in the local
		// table after the fetch.
		MyContact mum = GMContactsProvider.getInstance().queryContactsByName("妈妈").get(0);
		MyContact boss = GMContactsProvider.getInstance().queryContactsByName("王经理").get(0);

		mum.setDefaultPhone("13900000009");
		answer = new Answer();
		// The update is sent with a null picture stream, so only the contact fields change.
		http.updateContact(answer, mum, null, GMHttpUrl.ContentType_bmp);
		answer.await(MSG_UPDATE_CONTACTS_SUCCESS);
		answer = new Answer();
		http.deleteContact(answer, boss.getContactId());
		// A successful delete gives the deleted contact id back as its value.
		assertEquals(boss.getContactId(), answer.await(MSG_DELETE_CONTACTS_SUCCESS).value);
		answer = new Answer();
		http.deleteContact(answer, boss.getContactId());
		// A second delete of the same id fails with the server's not-found text.
		assertEquals("联系人不存在", answer.await(MSG_DELETE_CONTACTS_FAILED).value);

		answer = new Answer();
		http.getContactList(answer, member);
		answer.await(MSG_GET_CONTACTS_SUCCESS);
		// The fetch left only mum's new number: boss's deleted row is gone from the local table as
		// well.
		assertEquals("[13900000009]", localPhones().toString());
	}

	private static List<String> localPhones() {
		List<String> phones = new ArrayList<String>();
		for (MyContact contact : GMContactsProvider.getInstance().getContactList(null, null)) {
			phones.add(contact.getDefaultPhone());
		}
		// Sorted so the comparisons do not depend on the order of the rows in the table.
		Collections.sort(phones);
		return phones;
	}
}
