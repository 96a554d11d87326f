/*
 * Shows one contact passed in the starting Intent under the "contact" key. The user can rename it,
 * edit its numbers and pick the default SMS number, then submit the change or delete the contact
 * through MHttpService. Each number gets an inflated row kept in list_phoneView, and the row's
 * marker ImageView carries a Boolean tag saying whether it is the default. On a successful reply
 * the local GMContactsProvider copy is updated or deleted and the screen closes.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;
import cn.drabenor.glassmanager.util.MyGlassUtil;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = ContactDetailActivity.class
			.getSimpleName();
	Context mContext;
	private TextView txt_default_sms_phone;
	private MyContact myContact = null;
	private ArrayList<View> list_phoneView = new ArrayList<View>();
	private EditText edt_displayname;
	private LinearLayout ll_userphone;
	private MHttpService mService = MHttpService.getInstance();
	private GMContactsProvider mContactDB = GMContactsProvider.getInstance();
	private GlassBitmapDownloader downloader;
	private ImageView img_contact;
	private RelativeLayout rl_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_contact_detail);
		// The downloader is obtained before initView so the contact picture can be requested while
		// the rows are built.
		downloader = mService.getDownloader(ContactDetailActivity.this);
		if (getIntent().getExtras() != null) {
			myContact = (MyContact) getIntent().getExtras().getSerializable(
					"contact");
			if (myContact != null) {
				initView();
			}
		}

	}

	private void initView() {
		setActionTitle(R.string.contacts_detail);
		showSubmit(true);
		rl_progress=(RelativeLayout)findViewById(R.id.rl_progress);
		ll_userphone = (LinearLayout) findViewById(R.id.ll_userphone);
		img_contact = (ImageView) findViewById(R.id.img_contact);
		edt_displayname = (EditText) findViewById(R.id.edt_cta_name);
		txt_default_sms_phone = (TextView) findViewById(R.id.txt_default_sms_phone);
		// Only the first image URL is used; it is appended to the server contact-list base URL and
		// loaded straight into img_contact.
		if (myContact.getImageUrls()!= null
				&& myContact.getImageUrls().size() > 0) {
			downloader.downloadBitmap(
					GMHttpUrl.serverContactlist
					+ myContact.getImageUrls().get(0),
					img_contact);
		}
		img_contact.setFocusable(true);
		// The drawing cache stays on until submit, which reads img_contact's cached bitmap to
		// upload the picture.
		img_contact.setDrawingCacheEnabled(true);
		edt_displayname.setText(myContact.getDisplayName());
		edt_displayname.setSelection(myContact.getDisplayName().length());
		txt_default_sms_phone.setText(myContact.getDefaultPhone());
		ArrayList<PhoneType> phones = myContact
				.getPhoneNumber();
		// Ensures a single marked row: if two numbers both equal the default, only the first gets
		// the marker and a true tag.
		boolean hasdefaultphone=false;
		for (int i = 0; i < phones.size(); i++) {
			View view_phone = LayoutInflater.from(this).inflate(
					R.layout.item_userphone, null);
			
			EditText edt_phone = (EditText) view_phone
					.findViewById(R.id.txt_item_phone);
			ImageView img_item_phone = (ImageView) view_phone
					.findViewById(R.id.img_item_phone);
			if (myContact.getDefaultPhone().equals(
					phones.get(i).getPhoneNamber().trim())&&!hasdefaultphone) {
				hasdefaultphone=true;
				img_item_phone.setBackgroundResource(R.drawable.contact_defphone);
				// The Boolean tag is what submit and onClick read to find the default row; the
				// background only displays it.
				img_item_phone.setTag(true);
			} else {
				img_item_phone.setBackgroundResource(0);
				img_item_phone.setTag(false);
			}
			edt_phone.setText(phones.get(i).getPhoneNamber());
			// Tapping a row runs onClick below, which makes that row the default.
			view_phone.setOnClickListener(this);
			list_phoneView.add(view_phone);
			ll_userphone.addView(view_phone);
		}

	}

	/**
	 * Encodes the bitmap as PNG into memory and returns a stream over those bytes, or null for a
	 * null bitmap. PNG is lossless, so the quality argument does not change the output.
	 */
	public InputStream Bitmap2InputStream(Bitmap bm, int quality) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	@Override
	public void buttonOnclick(View view) {
		switch (view.getId()) {
		case R.id.btn_del_contact:
			// Deletion starts only when the user confirms; the result arrives in
			// ContactResponseListener.
			MyDialog dialog = new MyDialog(this,
					new MyDialog.OnCustomDialogListener() {
						@Override
						public void onConfirm() {
							mService.deleteContact(new ContactResponseListener(),
									myContact.getContactId());
						}

						@Override
						public void onCancle() {
							super.onCancle();
						}
					});
			dialog.setReminderText(R.string.warn_isdelete_contacct);
			dialog.show();
			break;
		case R.id.txt_submit:
			String displayName = edt_displayname.getText().toString().trim();
			if (displayName.equals("")) {
				showMsg(getString(R.string.warn_nama_empty));
				break;
			}
			ArrayList<PhoneType> list_phones = new ArrayList<PhoneType>();
			// Rebuilds the number list from the rows in display order. An empty row or a repeated
			// number aborts the submit before myContact is changed.
			for (int i = 0; i < list_phoneView.size(); i++) {
				EditText edt_phone = (EditText) list_phoneView.get(i)
						.findViewById(R.id.txt_item_phone);
				String phoneNumber = edt_phone.getText().toString().trim();
				if (phoneNumber.isEmpty()) {
					showMsg(getString(R.string.contacts_userphone_hint));
					return;
				}
				ImageView view_check = (ImageView) list_phoneView.get(i)
						.findViewById(R.id.img_item_phone);
				// The row tagged true sets the default label; if no row is tagged, the label keeps
				// its earlier text.
				if (view_check .getTag().equals(true)) {
					txt_default_sms_phone.setText(phoneNumber);
				}
				PhoneType _phoneType = new PhoneType();
				_phoneType.setPhoneNamber(phoneNumber);
				// Duplicate detection relies on PhoneType equality on trimmed numbers, so '123 '
				// and '123' are compared as the same text.
				if (list_phones.contains(_phoneType)) {
					showMsg(getString(R.string.warn_contactphone_double));
					return;
				}
				list_phones.add(_phoneType);

			}
			myContact.setPhoneNumber(list_phones);
			myContact.setDisplayName(displayName);
			// If the cache yields no bitmap, Bitmap2InputStream passes null on as the picture
			// stream.
			InputStream ipStream = Bitmap2InputStream(
					img_contact.getDrawingCache(), 0);
			img_contact.setDrawingCacheEnabled(false);
			myContact.setDefaultPhone(txt_default_sms_phone.getText()
					.toString().trim());
			mService.updateContact(
					new ContactResponseListener(),
					myContact, ipStream,
					"Content-Type:image/bmp");
			break;
		default:
			super.buttonOnclick(view);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// v is the tapped row. Its number becomes the default label, and every row's marker is
		// reset so only the tapped row is tagged true.
		Log.d(TAG, "onClick");
		EditText edt_phone = (EditText) v.findViewById(R.id.txt_item_phone);
		txt_default_sms_phone.setText(edt_phone.getText().toString());
		for (int i = 0; i < list_phoneView.size(); i++) {
			ImageView view_check = (ImageView) list_phoneView.get(i)
					.findViewById(R.id.img_item_phone);
			if (list_phoneView.get(i).equals(v)) {
				view_check.setTag(true);
				view_check.setBackgroundResource(R.drawable.contact_defphone);
			} else {
				view_check.setTag(false);
				view_check.setBackgroundResource(0);
			}
		}
	}

	public void finishAct() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyGlassUtil.hideInputWindow(this);
	}

	private class ContactResponseListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			// contact updated
			case HttpMessage.MSG_UPDATE_CONTACTS_SUCCESS:
				showMsg(getString(R.string.msg_update_suc));
				// The modification time is stamped before the local provider copy is overwritten.
				myContact.setModefiedTime(MyGlassUtil.currentTime());
				mContactDB.updateContact(myContact);
				finishAct();
				break;
			// update failed
			case HttpMessage.MSG_UPDATE_CONTACTS_FAILED:
				showMsg(getString(R.string.msg_update_failed));
				// submit took the picture and dropped the cache; a second submit takes it again
				img_contact.setDrawingCacheEnabled(true);
				break;
			// contact deleted
			case HttpMessage.MSG_DELETE_CONTACTS_SUCCESS:
				mContactDB.deleteContact(myContact);
				showMsg(getString(R.string.msg_delete_suc));
				finishAct();
				break;
			// delete failed
			case HttpMessage.MSG_DELETE_CONTACTS_FAILED:
				showMsg(getString(R.string.msg_delete_failed));
				break;
			default:
				// For any other code, toString is called on value to build the message.
				showMsg(value.toString());
				break;
			}
		}
	}
}
