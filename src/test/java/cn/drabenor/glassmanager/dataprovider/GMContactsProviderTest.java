/*
 * Checks the local contact table: a contact read back with its phone list, an insert that reuses
 * an id and so replaces the row, the duplicate checks made before a contact is added, and
 * deletion. Before each test setUp reopens the database, puts a new provider into the singleton
 * field so that it holds the new handle, and stores Alice (id 11) with two numbers. Every test
 * starts from that row.
 */
package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;

import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Contacts kept in the contact table, and the duplicate checks made before one is added.
 */
@RunWith(RobolectricTestRunner.class)
public class GMContactsProviderTest {

	/**
	 * Built again for each test, so no provider keeps a database handle from an earlier test.
	 */
	private GMContactsProvider provider;

	@Before
	public void setUp() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier tests'
		// rows (its init opens one only once), and the provider keeps the handle it was built with:
		// fresh ones for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
		provider = new GMContactsProvider();
		// Stored in the static field so that code calling getInstance also gets this provider, the
		// one bound to the fresh database.
		ReflectionHelpers.setStaticField(GMContactsProvider.class, "contactsProvider", provider);

		// Alice's default number is also the first entry in her list. The second entry,
		// 13900000001, is the one the repeated-phone check has to find outside the default.
		provider.insertContactItem(contact("11", "Alice", "13800000001", "13800000001", "13900000001"));
	}

	/**
	 * The varargs become the phone list in the order given, each entry with type 2. The create and
	 * modified times are fixed because no test reads them.
	 */
	private static MyContact contact(String id, String name, String defaultPhone, String... phones) {
		MyContact contact = new MyContact();
		contact.setContactId(id);
		contact.setDisplayName(name);
		contact.setDefaultPhone(defaultPhone);
		contact.setCreateTime("1000");
		contact.setModefiedTime("1000");
		contact.setPhoneNumber(phoneList(phones));
		return contact;
	}

	private static ArrayList<PhoneType> phoneList(String... phones) {
		ArrayList<PhoneType> list = new ArrayList<PhoneType>();
		for (String phone : phones) {
			PhoneType type = new PhoneType();
			type.setType(2);
			type.setPhoneNamber(phone);
			list.add(type);
		}
		return list;
	}

	@Test
	public void storedContactComesBackWithItsPhones() {
		// "lic" comes from the middle of "Alice", so the name query matches substrings, not only
		// whole names or prefixes.
		MyContact stored = provider.queryContactsByName("lic").get(0);
		assertEquals("11", stored.getContactId());
		assertEquals("13800000001", stored.getDefaultPhone());
		// Both numbers come back, in the order they were stored, and each keeps its type.
		assertEquals(2, stored.getPhoneNumber().size());
		assertEquals("13900000001", stored.getPhoneNumber().get(1).getPhoneNamber());
		assertEquals(2, stored.getPhoneNumber().get(1).getType());
	}

	@Test
	public void sameIdUpdatesTheContact() {
		// Same id 11, a new name and a list of one number: the row is replaced and the phone list
		// drops from two to one, so the old numbers are not kept.
		provider.insertContactItem(contact("11", "Alice B", "13900000001", "13900000001"));
		ArrayList<MyContact> all = provider.getContactList(null, null);
		assertEquals(1, all.size());
		assertEquals("Alice B", all.get(0).getDisplayName());
		assertEquals(1, all.get(0).getPhoneNumber().size());
	}

	@Test
	public void newContactPassesTheCheck() {
		MyContact bob = contact("12", "Bob", "13700000001", "13700000001");
		// Neither Bob's name nor his number 13700000001 is stored yet, so the check gives
		// TYPE_CONTACT_NORMAL.
		assertEquals(GMContactsProvider.TYPE_CONTACT_NORMAL,
				provider.checkContact(bob, bob.getPhoneNumber()));
	}

	@Test
	public void sameNameIsARepeatedContact() {
		// The id and the number differ, but the same display name is enough for
		// TYPE_REPEATED_CONTACT.
		MyContact other = contact("12", "Alice", "13700000001", "13700000001");
		assertEquals(GMContactsProvider.TYPE_REPEATED_CONTACT,
				provider.checkContact(other, other.getPhoneNumber()));
	}

	@Test
	public void anyStoredNumberIsARepeatedPhone() {
		// The name differs, but the default number is the same as Alice's default, which gives
		// TYPE_REPEATED_PHONE.
		MyContact sameDefault = contact("12", "Bob", "13800000001", "13800000001");
		assertEquals(GMContactsProvider.TYPE_REPEATED_PHONE,
				provider.checkContact(sameDefault, sameDefault.getPhoneNumber()));
		// the default differs; one of the numbers is Alice's second number
		MyContact sameOther = contact("12", "Bob", "13700000001", "13700000001", "13900000001");
		// This time the only match is further down the list, so the check has to go through every
		// number passed in, not just the default.
		assertEquals(GMContactsProvider.TYPE_REPEATED_PHONE,
				provider.checkContact(sameOther, sameOther.getPhoneNumber()));
	}

	@Test
	public void deletedContactIsGone() {
		// The contact passed in carries one number while the stored one has two, and the row is
		// removed all the same.
		provider.deleteContact(contact("11", "Alice", "13800000001"));
		assertEquals(0, provider.getContactList(null, null).size());
	}
}
