/*
 * Runs the contacts tab: a searchable contact list, a video-call entry and a multi-step flow that
 * adds a phone contact. The add flow starts at the add icon, passes login and limit checks, and
 * opens ContactsActivity with request code 0 and then the system contact picker with request code
 * 1. The picked contact's name, numbers and photo are read into myContact and checked for
 * duplicates with GMContactsProvider. A default number is chosen and the contact is uploaded with
 * MHttpService.putContact; a successful reply is stored locally and the list reloaded. The fields
 * myContact, input, isAddContact and list_phoneView carry state between these steps.
 */
package cn.drabenor.glassmanager.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.helper.FriendsHelper;
import cn.drabenor.glassmanager.helper.GMContactsHelper;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;
import cn.drabenor.glassmanager.util.MyGlassUtil;
import cn.drabenor.glassmanager.widget.listview.ContactsListView;
import cn.drabenor.glassmanager.widget.view.ActionBarView;
import cn.drabenor.glassmanager.widget.view.CircleTextView;
import cn.drabenor.glassmanager.widget.view.EditSearchView;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.io.InputStream;
import java.util.ArrayList;

public class FragmentContacts extends BaseFragment implements View.OnClickListener {
	private static final String TAG = FragmentContacts.class.getSimpleName();
	private Context mContext;
	private RelativeLayout layout_tip;
	/**
	 * Checkboxes of the number-choice dialog, in display order; onClick walks them to keep only
	 * the tapped one checked.
	 */
	ArrayList<View> list_phoneView = new ArrayList<View>();

	/**
	 * Photo stream of the picked contact, opened in onActivityResult and sent later with
	 * putContact; null when the contact has no photo.
	 */
	InputStream input = null;
	/**
	 * Reloads the list whenever GMContactsHelper reports a change, subject to the isAddContact
	 * check in loadData.
	 */
	GMContactsHelper.ContactsUpdateObserver ContactObserver = new GMContactsHelper.ContactsUpdateObserver() {

		@Override
		public void onReload() {
			loadData();
		}

	};

	/**
	 * True while a picked contact is being processed; it blocks list reloads and is cleared on
	 * pause and after a successful local insert.
	 */
	private boolean isAddContact = false;
	private MHttpService mService = MHttpService.getInstance();
	private GMContactsProvider mContactDB = GMContactsProvider.getInstance();
	private RelativeLayout rl_progress;
	private ContactsListView listview_contacts;
	private EditSearchView edt_search;
	private CircleTextView txt_newfriend_num;
	private RelativeLayout rl_videocall;
	/**
	 * Shows the number of friend requests waiting for verification as a badge.
	 */
	private FriendsHelper.FriendVerifyListener requestListener = new FriendsHelper.FriendVerifyListener() {

		@Override
		public void onWaitingForVerify(Friend friend) {
		}

		@Override
		public void setVerifyNum(int number) {
			txt_newfriend_num.setNotifiText(number);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		actionBarView = (ActionBarView) view.findViewById(R.id.actionbar);
		actionBarView.setTitle(R.string.tab_menu_contacts);
		actionBarView.showBackIcon(false);
		actionBarView.showAddIcon(true);
		edt_search = (EditSearchView) view.findViewById(R.id.edt_search);
		rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
		rl_videocall = (RelativeLayout) view.findViewById(R.id.rl_videocall);
		rl_videocall.setOnClickListener(this);
		// Experience members get no video-call entry.
		if (GMMember.getInstance().isExperience()) {
			rl_videocall.setVisibility(View.GONE);
		}
		txt_newfriend_num = (CircleTextView) view
				.findViewById(R.id.txt_newfriend_num);
		layout_tip = (RelativeLayout) view.findViewById(R.id.layout_tip);
		actionBarView.getAddView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getView();
				if (null != view) {

					// An empty user id means no one is logged in, so only the login dialog is
					// offered; checkContactsSum returning true means the contact limit is reached.
					if (GMMember.getInstance().getUserId().isEmpty()) {
						showLoginDialog(R.string.userinfo_needlogin);
					} else {
						if (MyGlassUtil.checkContactsSum()) {
							Toast.makeText(getActivity(),
									R.string.warn_contacts_limit,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(mContext,
									ContactsActivity.class);
							// Request code 0; a RESULT_OK reply opens the system contact picker.
							startActivityForResult(intent, 0);
						}
					}

				}
			}
		});
		listview_contacts = (ContactsListView) view
				.findViewById(R.id.listview_contacts);
		listview_contacts.setProgressBar(rl_progress);
		listview_contacts.setTipView(layout_tip);

		// Loads contacts and subscribes this fragment so that later changes reload the list; the
		// observer is removed in onDestroy.
		GMContactsHelper.getInstance().initContacts();
		GMContactsHelper.getInstance().registerUpdateObserver(ContactObserver);

		edt_search.setTextChangedListener(new EditSearchView.AfterInputCallback() {

			@Override
			public void afterInput(String name) {

				listview_contacts.onRealoadByName(name);

			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return from the picker, onActivityResult has already set isAddContact, so this reload
		// is skipped while that contact is being added.
		loadData();
		FriendsHelper.getInstance().registerFriendVerifyListener(requestListener);
	}

	/**
	 * Reloads the list from its source unless a contact add is in progress.
	 */
	private void loadData() {
		
	
		if(isAddContact == false){
			Log.i(TAG, "isAddContact false");
			listview_contacts.onReload();
		}
		
	}

	private void showLoginDialog(int id) {
		MyDialog dialog = new MyDialog(getActivity(),
				new MyDialog.OnCustomDialogListener() {

					@Override
					public void onConfirm() {

						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra(LoginActivity.STARTTYPE, LoginActivity.StartFromMine);
						getActivity().startActivity(intent);
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
		dialog.setReminderText(id);
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Resets the flag so the next resume reloads the list even if an add was left unfinished.
		isAddContact = false;
	}

	/**
	 * Opens the system contact picker with request code 1; when no app can handle the pick, a
	 * toast reports it instead.
	 */
	private void openContactList() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Contacts.CONTENT_URI);
		try {
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.label_contacts_none,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				Log.i(TAG, "request code -> " + requestCode);
				openContactList();
			}
			break;
		case 1:/* 通讯录 */
			Log.d(TAG, "onActivityResult");
			// Nothing is done when the picker returns no data.
			if (data != null) {
				isAddContact = true;
				myContact = new MyContact();
				Uri contactData = data.getData();
				Cursor cur = null;
				try {
					cur = getActivity().getContentResolver().query(
							contactData, null, null, null, null);
					if (cur.moveToFirst()) {
						String name = cur.getString(cur
								.getColumnIndex(Contacts.DISPLAY_NAME));
						String hasPhone = cur
								.getString(cur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
						ArrayList<PhoneType> list_phones = myContact
								.getPhoneNumber();
						ArrayList<PhoneType> list_unknownphones = new ArrayList<PhoneType>();

						// The provider gives HAS_PHONE_NUMBER as the string "1" when the contact
						// has a number; otherwise the user gets the no-phone warning.
						if (hasPhone.equalsIgnoreCase("1")) {
							// Phone._ID names the same _id column as Contacts._ID, so this is the
							// picked contact's id, used to select its phone rows.
							String contactId = cur.getString(cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
							Cursor phones = getActivity()
									.getContentResolver()
									.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { contactId },
											null);
							

							String phoneNumber = "";
							// Each phone row is sorted by MyGlassUtil.isPhone into accepted
							// numbers, kept with their type, and unknown ones; a repeat of the
							// same string in either list is skipped.
							while (phones.moveToNext()) {
								int phoneFieldColumnIndex = phones
										.getColumnIndex(Phone.TYPE);

								int phoneType = Integer.parseInt(phones
										.getString(phoneFieldColumnIndex));
								// Spaces are stripped so that "12 34 56" and "123456" count as the
								// same number.
								phoneNumber = phones
										.getString(phones
												.getColumnIndex(Phone.NUMBER))
										.trim().replace(" ", "");
								if (MyGlassUtil.isPhone(phoneNumber)) {
									PhoneType _phoneType = new PhoneType();
									_phoneType.setType(phoneType);
									_phoneType.setTypeName(phoneType);
									_phoneType.setPhoneNamber(phoneNumber);
									// A mobile-type number becomes the default; if several are
									// mobile, the last one read wins.
									if (Phone.TYPE_MOBILE == phoneType) {// 默认的号码
										myContact.setDefaultPhone(phoneNumber);
									}
									if(!isPhoneExit(list_phones, phoneNumber)){
										list_phones.add(_phoneType);
									}
								} else {
									PhoneType unPhoneType = new PhoneType();
									unPhoneType.setPhoneNamber(phoneNumber);
									if(!isPhoneExit(list_unknownphones, phoneNumber)){
										list_unknownphones.add(unPhoneType);
									}
								}

							}
							phones.close();
							myContact.setPhoneNumber(list_phones);

							Long contactid = cur.getLong(cur
									.getColumnIndex(Contacts._ID));
							Long photoid = cur.getLong(cur
									.getColumnIndex(Contacts.PHOTO_ID));
							// A photo id above 0 means the contact has a photo; its stream is kept
							// in input for the later upload.
							if (photoid > 0) {
								Uri uri = ContentUris.withAppendedId(
										Contacts.CONTENT_URI, contactid);
								input = Contacts.openContactPhotoInputStream(
										getActivity().getContentResolver(), uri);
							} else {
								input = null;
							}

							myContact.setContactId(contactid + "");
							myContact.setDisplayName(name.trim());
							myContact.setCreateTime(MyGlassUtil.currentTime());
							myContact
									.setModefiedTime(MyGlassUtil.currentTime());
							ArrayList<PhoneType> list_allphones = new ArrayList<PhoneType>();
							list_allphones.addAll(list_phones);
							list_allphones.addAll(list_unknownphones);
							// 检测联系人是否已经存在
							int result = GMContactsProvider.getInstance()
									.checkContact(myContact, list_allphones);
							if (result == GMContactsProvider.TYPE_REPEATED_CONTACT) {
								cn.drabenor.glassmanager.util.Toast.show(getActivity(),
										getString(R.string.warn_contact_repeat));
							} else if (result == GMContactsProvider.TYPE_REPEATED_PHONE) {
								cn.drabenor.glassmanager.util.Toast.show(getActivity(),
										getString(R.string.warn_contactphone_repeat));
							} else {
								// With no accepted numbers the unknown ones are offered, and
								// addList is true so the chosen one is added to myContact; with
								// neither kind the user is warned.
								if (list_phones.size() == 0) {
									if (list_unknownphones.size() > 0) {
										showPhoneDialog(list_unknownphones,
												true);
									} else {
										cn.drabenor.glassmanager.util.Toast.show(getActivity(),
												getString(R.string.warn_contact_nophone));
									}
								} else {
									showPhoneDialog(list_phones, false);
								}
							}

						} else {
							cn.drabenor.glassmanager.util.Toast.show(getActivity(),
									getString(R.string.warn_contact_nophone));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cur != null) {
						cur.close();
					}
				}

			}
			break;
		case 2:

			// This result carries a serialized MyContact under "contact" and is uploaded without a
			// photo stream.
			if (data != null) {
				myContact = (MyContact) data.getExtras().getSerializable(
						"contact");
				mService.putContact(new ContactResponseListener(), myContact,
						null, "Content-Type:image/png");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Linear search for an entry whose number equals phone exactly; each entry's number must be
	 * non-null.
	 */
	private boolean isPhoneExit(ArrayList<PhoneType> list_phones,String phone) {
		boolean isExist = false;
		for(PhoneType phoneType:list_phones){
			if(phoneType.getPhoneNamber().equals(phone)){
				isExist = true;
				break;
			}
		}
		
	
		return isExist;
	}

	/**
	 * Sets myContact's default number from listPhone and uploads the contact. With one number the
	 * upload happens at once; with several, a dialog lists them with checkboxes and uploads on
	 * confirm. addList true means the numbers are not yet in myContact's phone list, so the chosen
	 * one must be added.
	 */
	private void showPhoneDialog(ArrayList<PhoneType> listPhone,
			final boolean addList) {
		if (listPhone.size() == 1) {
			PhoneType _phoneType = listPhone.get(0);
			if (addList) {
				myContact.getPhoneNumber().add(_phoneType);
			}

			myContact.setDefaultPhone(_phoneType.getPhoneNamber());
			Log.d(TAG, "only one phone number, putContact");
			mService.putContact(new ContactResponseListener(), myContact,
					input, "Content-Type:image/png");

		} else {
			MyDialog dialog = new MyDialog(getActivity(),
					new MyDialog.OnCustomDialogListener() {

						@Override
						public void onConfirm() {
							super.onConfirm();
							Log.d(TAG, "onConfirm, putContact");
							mService.putContact(new ContactResponseListener(),
									myContact, input, "Content-Type:image/png");
						}

						@Override
						public void onCancle() {
							super.onCancle();
						}
					});
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_mydialog_checkphone, null);
			LinearLayout ll_checkphone_parent = (LinearLayout) view
					.findViewById(R.id.ll_checkphone_parent);
			list_phoneView.clear();
			for (int i = 0; i < listPhone.size(); i++) {
				View ll_checkphone = LayoutInflater.from(getActivity())
						.inflate(R.layout.layout_mydialog_itemphone, null);
				LinearLayout ll_itemphone = (LinearLayout) ll_checkphone
						.findViewById(R.id.ll_itemphone);
				TextView txt_phone = (TextView) ll_checkphone
						.findViewById(R.id.txt_phone);
				CheckBox chkbox_phone = (CheckBox) ll_checkphone
						.findViewById(R.id.chkbox_phone);
				ll_itemphone.setOnClickListener(this);
				String phone = listPhone.get(i).getPhoneNamber();
				txt_phone.setText(phone);
				chkbox_phone.setChecked(false);
				if (addList) {
					// The tag is "number|flag", the same string on row and checkbox so onClick can
					// match them; flag 1 means choosing this number replaces myContact's phone
					// list.
					ll_itemphone.setTag(phone + "|1");
					chkbox_phone.setTag(phone + "|1");
				} else {
					ll_itemphone.setTag(phone + "|0");
					chkbox_phone.setTag(phone + "|0");
				}
				list_phoneView.add(chkbox_phone);

				// The first row is passed to onClick as a tap to preselect it; onClick acts on it
				// only if its id is ll_itemphone.
				if (i == 0) {
					onClick(ll_checkphone);
				}
				ll_checkphone_parent.addView(ll_checkphone);
			}

			dialog.setDialogView(view);
			dialog.show();
		}

	}

	/**
	 * Shows the progress overlay during the upload and, on MSG_ADD_CONTACTS_SUCCESS, saves the
	 * contact returned by the server into the local database.
	 */
	private class ContactResponseListener implements IResponseListener {
		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
			Log.d(TAG, "ContactResponseListener, onStart");
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			Log.d(TAG, "ContactResponseListener, onRequestResponse: " + code);
			if (code == HttpMessage.MSG_ADD_CONTACTS_SUCCESS) {
				Log.d(TAG, "add contact success");
				myContact = (MyContact) value;
				long result = mContactDB.insertContactItem(myContact);
				// Only a positive insert result ends the add and reloads the list; otherwise
				// isAddContact stays true until the next pause.
				if (result > 0) {
					isAddContact = false;
					loadData();
				}
			} else {
				Log.d(TAG, "add contact failed, code: " + code);
			}
		}

	}

	MyContact myContact;	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_videocall:
			// Video calls need a logged-in user; otherwise the login dialog is shown.
			if (GMMember.getInstance().getUserId().isEmpty()) {
				showLoginDialog(R.string.userinfo_needlogin);
			} else {
				getActivity().startActivity(
						new Intent(getActivity(), VideoFriendActivity.class));
			}

			break;

		// Radio-style choice: the checkbox whose tag equals the tapped row's tag gets checked and
		// every other one is unchecked; tapping the number already checked changes nothing.
		case R.id.ll_itemphone:
			int size = list_phoneView.size();
			for (int i = 0; i < size; i++) {
				CheckBox chkbox_phone = (CheckBox) list_phoneView.get(i);
				String defaultPhone = chkbox_phone.getTag().toString();

				Log.i("contacts", "checkbox phone:" + defaultPhone + "  v tag:"
						+ v.getTag().toString());
				if (defaultPhone.equals(v.getTag().toString())) {
					if (!chkbox_phone.isChecked()) {
						chkbox_phone.setChecked(true);
						// For "12345|1" the split gives "12345" and "1"; the pipe is escaped
						// because split takes a regular expression.
						String[] phones = v.getTag().toString().split("\\|");
						if (phones[1].equals("1")) {
							PhoneType _phoneType = new PhoneType();
							_phoneType.setType(Phone.TYPE_MOBILE);
							_phoneType.setTypeName(Phone.TYPE_MOBILE);
							_phoneType.setPhoneNamber(phones[0]);
							// Added as a mobile number whatever its original type was, in place of
							// the number tapped before.
							myContact.getPhoneNumber().clear();
							myContact.getPhoneNumber().add(_phoneType);
						}

						myContact.setDefaultPhone(phones[0]);
					}

				} else {
					chkbox_phone.setChecked(false);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Removes the contacts observer and the friend-verify listener registered earlier.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		GMContactsHelper.getInstance().unregisterUpdateObserver(ContactObserver);
		FriendsHelper.getInstance().unregisterFriendVerifyListener(requestListener);
	}
}
