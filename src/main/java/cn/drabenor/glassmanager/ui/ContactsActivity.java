/*
 * Creates a new contact from a name and phone fields added at run time. Each added row's EditText
 * is kept in phones in the order added and is removed together with its row. Focus-loss listeners
 * flag empty or invalid input early, and submit re-checks everything. A valid contact is checked
 * against GMContactsProvider for repeats and sent with MHttpService.putContact; it is stored
 * locally only after the server reports success. Leaving with typed input asks for confirmation
 * through myDialog.
 */
package cn.drabenor.glassmanager.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;
import cn.drabenor.glassmanager.util.MyGlassUtil;
import cn.drabenor.glassmanager.widget.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity {

    private static final String TAG = "ContactsActivity";

    private EditText userName;
    private LinearLayout mContainer;
    private List<EditText> phones;
    private MyDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        setActionTitle(R.string.contacts_add);
        showSubmit(true);
        mContainer = (LinearLayout) findViewById(R.id.container);
        userName = (EditText) findViewById(R.id.edt_name);
        // The name check runs only when focus leaves the field, so the error appears after the
        // user moves on rather than while typing.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String userName = ContactsActivity.this.userName.getText()
                            .toString();
                    if (userName == null || userName.length() == 0) {
                        ContactsActivity.this.userName
                                .setError(getString(R.string.contacts_tips_not_null));
                    }
                }
            }
        });
        phones = new ArrayList<>();
        // Built once and reused: confirming discards the form by finishing, and cancelling only
        // closes the dialog.
        myDialog = new MyDialog(this,
                new MyDialog.OnCustomDialogListener() {

                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        finish();
                    }

                    @Override
                    public void onCancle() {
                        super.onCancle();
                    }
                });
        myDialog.setReminderText(R.string.tips_abundon);
    }

    @Override
    public void buttonOnclick(View v) {
        String name;
        int i;
        switch (v.getId()) {
            // Back leaves at once only when the name and every phone field are empty; any text,
            // even spaces, shows the discard dialog. For example, an empty name with one field
            // holding ' ' still asks.
            case R.id.img_back:
                name = userName.getText().toString();
                if (!name.isEmpty()) {
                    myDialog.show();
                } else {
                    for (i = 0; i < phones.size(); i++) {
                        EditText editText = phones.get(i);
                        String phone = editText.getText().toString();
                        if (!phone.isEmpty()) {
                            myDialog.show();
                            return;
                        }
                    }
                    finish();
                }
                break;
            case R.id.ll_add_contact:
                // Caps the container at three children; further taps add nothing.
                if (mContainer.getChildCount() < 3) {
                    final View child = getLayoutInflater().inflate(
                            R.layout.layout_phone_number, null);
                    final EditText editText = (EditText) child
                            .findViewById(R.id.edt_userphone);
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                String phone = editText.getText()
                                        .toString();
                                if (phone == null || phone.length() == 0) {
                                    editText.setError(getString(R.string.contacts_tips_not_null));
                                } else if (!MyGlassUtil.isPhone(editText
                                        .getText().toString().trim())) {
                                    editText.setError(getString(R.string.contacts_tips_not_phone_number));
                                }
                            }
                        }
                    });
                    // Focus moves into the new field, so its focus-loss check fires when the user
                    // leaves it.
                    editText.requestFocus();
                    View imgDelete = child.findViewById(R.id.img_delete);
                    imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing both the view and its EditText keeps phones aligned with
                            // the rows shown, so submit never reads a deleted field.
                            mContainer.removeView(child);
                            phones.remove(editText);
                        }
                    });
                    phones.add(editText);
                    mContainer.addView(child);
                }
                break;
            case R.id.ll_from_mobile:
                // No data is returned; the caller only learns that the user chose to import from
                // the device.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.txt_submit:
                Log.i(TAG, "finish button clicked!!");
                String username = userName.getText().toString();
                // Unlike the phone numbers, the name is not trimmed, so a name made of spaces
                // passes this check.
                if (username == null || username.length() == 0) {
                    userName.setError(getString(R.string.contacts_tips_not_null));
                    return;
                }
                // At least one phone row is required before any field is read.
                if (phones.size() == 0) {
                    showMsg(getString(R.string.contacts_userphone_hint));
                    break;
                }

                ArrayList<String> list_phones = new ArrayList<String>();
                for (i = 0; i < phones.size(); i++) {
                    EditText editText = phones.get(i);
                    String phone = editText.getText().toString();
                    // Stops at the first empty, invalid or repeated number. Repeats compare
                    // trimmed text, so '12345' and '12345 ' count as the same.
                    if (phone == null || phone.length() == 0) {
                        editText.setError(getString(R.string.contacts_tips_not_null));
                        return;
                    } else if (!MyGlassUtil.isPhone(editText.getText().toString()
                            .trim())) {
                        editText.setError(getString(R.string.contacts_tips_not_phone_number));
                        return;
                    } else {
                        if (!list_phones.contains(phone.trim())) {
                            list_phones.add(phone.trim());
                        } else {
                            showMsg(getString(R.string.warn_contactphone_double));
                            editText.setSelection(phone.length());
                            return;
                        }
                    }
                }
                MyContact myContact = new MyContact();
                myContact.setDisplayName(username);
                myContact.setContactId("1001");
                ArrayList<PhoneType> phoneTypes = new ArrayList<>();

                // The first field becomes the default SMS number, and every number goes into the
                // contact trimmed, in field order.
                for (i = 0; i < phones.size(); i++) {
                    if (i == 0) {
                        myContact.setDefaultPhone(phones.get(0).getText()
                                .toString().trim());
                    }
                    PhoneType phoneType = new PhoneType();
                    phoneType.setPhoneNamber(phones.get(i).getText().toString()
                            .trim());
                    phoneTypes.add(phoneType);

                }

                myContact.setPhoneNumber(phoneTypes);

                // The local store is checked before any network call; a repeated contact or a
                // repeated number stops the submit with its own message.
                final int result = GMContactsProvider.getInstance()
                        .checkContact(myContact, phoneTypes);
                if (result == GMContactsProvider.TYPE_REPEATED_CONTACT) {
                    showMsg(getString(R.string.warn_contact_repeat));
                    break;
                } else if (result == GMContactsProvider.TYPE_REPEATED_PHONE) {
                    showMsg(getString(R.string.warn_contactphone_repeat));
                    break;
                }
                // A new contact is sent without a picture stream.
                MHttpService.getInstance().putContact(new ContactResponseListener(),
                        myContact, null, "Content-Type:image/png");
                break;
        }
    }

    private class ContactResponseListener implements IResponseListener {

        @Override
        public void onStart() {
            Log.d(TAG, "ContactResponseListener, onStart");
        }

        @Override
        public void onRequestResponse(int code, Object value) {
            Log.d(TAG, "ContactResponseListener, onRequestResponse: " + code);
            // contact added on the server
            if (HttpMessage.MSG_ADD_CONTACTS_SUCCESS == code) {
                // The value delivered on success is inserted as a MyContact. An insert id of 0
                // counts as failure, and the screen stays open.
                long insertId = GMContactsProvider.getInstance().insertContactItem(
                        (MyContact) value);
                if (insertId != 0) {
                    showMsg(R.string.msg_add_suc);
                    finish();
                } else {
                    showMsg(R.string.msg_add_failed);
                }
            } else {
                showMsg(R.string.msg_add_failed);
                Log.d(TAG, "add contact failed, code: " + code);
            }
        }
    }
}
