/*
 * Holds the contact list read from GMContactsProvider and applies the provider's insert, update
 * and delete callbacks to it, then tells every ContactsUpdateObserver to reload. initContacts
 * fills the list; until it runs the list is empty.
 */
package cn.drabenor.glassmanager.helper;

import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.dataprovider.GMDBObserver;
import cn.drabenor.glassmanager.models.MyContact;

import java.util.ArrayList;

/**
 * 查看联系人，电话号码等信息
 * 
 */
public class GMContactsHelper {
	private static String TAG = GMContactsHelper.class.getSimpleName();
	private ArrayList<MyContact> list_contacts = new ArrayList<MyContact>();
	private ArrayList<ContactsUpdateObserver> list_observer = new ArrayList<ContactsUpdateObserver>();
	private static GMContactsHelper mInstance = new GMContactsHelper();

	public static GMContactsHelper getInstance() {
		return mInstance;
	}

	public void initContacts() {
		// Replaces the list object, so a list taken earlier from getList_myContacts no longer
		// receives updates.
		list_contacts = GMContactsProvider.getInstance().getContactList(null,
				null);
	}

	/**
	 * 返回用于呈现当前联系人信息的List
	 */
	public ArrayList<MyContact> getList_myContacts() {
		return list_contacts;
	}

	/**
	 * 注册监听，当联系人信息发生改变时能实时呈现在UI上
	 * 
	 * @param observer
	 */
	public void registerUpdateObserver(ContactsUpdateObserver observer) {
		if (!list_observer.contains(observer)) {
			list_observer.add(observer);
		}
		GMContactsProvider.getInstance().registerObserver(mContactsObserver);
	}

	public void unregisterUpdateObserver(ContactsUpdateObserver observer) {
		list_observer.remove(observer);
		GMContactsProvider.getInstance().unregisterObserver(mContactsObserver);
	}

	/**
	 * 更新该Helper中的list_contacts，并实时刷新
	 */
	private GMDBObserver mContactsObserver = new GMDBObserver() {

		// Replaces the first contact with the same contactId; no match means no change and no
		// reload.
		@Override
		public void onUpdated(Object obj) {

			int length = list_contacts.size();
			for (int i = 0; i < length; i++) {
				if (list_contacts.get(i).getContactId()
						.equals(((MyContact) obj).getContactId())) {
					list_contacts.set(i, (MyContact)obj);
					reloadContacts();
					break;
				}
			}
		}

		@Override
		public void onInserted(Object obj) {
			// Presence is checked with MyContact's equals, not by contactId.
			if (!list_contacts.contains(obj)) {
				list_contacts.add((MyContact) obj);
				reloadContacts();
			}
		}

		@Override
		public void onDeleted(Object obj) {
			MyContact mContact = (MyContact)obj;
			for (MyContact contact : list_contacts) {
				if (contact.getContactId().equals(mContact.getContactId())) {
					// The break right after remove keeps the for-each loop from continuing over
					// the changed list and throwing ConcurrentModificationException.
					list_contacts.remove(contact);
					reloadContacts();
					break;
				}
			}
		}

	};

	private void reloadContacts() {
		for (ContactsUpdateObserver observer : list_observer) {
			observer.onReload();
		}
	}

	public interface ContactsUpdateObserver {
		public void onReload();
	}
}
