/*
 * Dialog for entering a Wi-Fi network: it loads a shared dialog frame with cancel and confirm
 * buttons, then inflates the Wi-Fi form into that frame's inner container. A spinner sets the
 * numeric type, which also decides whether the password row is shown, and a toggle switches
 * password masking through DialogUtil. On confirm the inputs are validated and passed to the
 * AddWiFiCallback, then the fields are cleared and the dialog closes.
 */
package cn.drabenor.glassmanager.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.util.DialogUtil;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.adapter.SpinnerAdapter;

public class AddWiFiDialog extends Dialog implements View.OnClickListener {

    /*-------------------------
     *  Controls in layout.   *****************************************************************/

    private RelativeLayout parentview;

    private LinearLayout ll_dialogview;

    private TextView txt_cancle, txt_confirm;

    /*-------------------------
     *  Controls in dialogview.   *************************************************************/

    private EditText edit_ssid, edit_wifi_password;

    /**
     * The type is the spinner position plus one; 1 is the default and the only type that hides the
     * password row and skips the password check.
     */
    private int wifiType = 1;

    private RelativeLayout rl_wifipassword_visibility;

    private ImageView img_wifipassword_visibility;

    /**
     * Tracks the current masking state; DialogUtil.updatePasswordType receives it and returns the
     * new value.
     */
    private boolean wifiPasswordVisible = false;

    /*------------------------
     *  Private Variables.   *****************************************************************/
    private Context mContext;

    private AddWiFiCallback mCallback;

    public AddWiFiDialog(Context context, AddWiFiCallback callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        // The no-title feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_mydialog);
        parentview = (RelativeLayout) findViewById(R.id.parentview);
        ll_dialogview = (LinearLayout) findViewById(R.id.ll_dialogview);
        txt_cancle = (TextView) findViewById(R.id.txt_cancle);
        txt_confirm = (TextView) findViewById(R.id.txt_confirm);

        txt_cancle.setOnClickListener(this);
        txt_confirm.setOnClickListener(this);

        // Outside touches do not close the dialog; the key listener makes Back dismiss the dialog
        // and consumes the event so it skips the default handling.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else return false;
            }
        });

        // Inflated without a parent, then appended to ll_dialogview at the end of the constructor.
        View addWifiView = getLayoutInflater().inflate(R.layout.dialog_add_wifi, null);
        edit_ssid = (EditText) addWifiView.findViewById(R.id.edit_ssid);
        Spinner spinner_wifitype = (Spinner) addWifiView.findViewById(R.id.spinner_wifitype);
        final RelativeLayout layout_password = (RelativeLayout) addWifiView.findViewById(R.id.layout_password);
        edit_wifi_password = (EditText) addWifiView.findViewById(R.id.edit_wifi_password);
        rl_wifipassword_visibility = (RelativeLayout) addWifiView.findViewById(R.id.rl_wifipassword_visibility);
        rl_wifipassword_visibility.setOnClickListener(this);
        img_wifipassword_visibility = (ImageView) addWifiView.findViewById(R.id.img_wifipassword_visibility);

        SpinnerAdapter adapter = new SpinnerAdapter(context);
        spinner_wifitype.setAdapter(adapter);
        spinner_wifitype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 0 gives type 1 and hides the password row; position 1 gives
                // type 2 and shows it.
                wifiType = position + 1;
                if (wifiType == 1)
                    layout_password.setVisibility(View.GONE);
                else layout_password.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ll_dialogview.addView(addWifiView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wifipassword_visibility:
                // The returned state picks the checked or unchecked drawable, so the icon follows
                // the masking.
                wifiPasswordVisible = DialogUtil.updatePasswordType(edit_wifi_password, wifiPasswordVisible);
                if (wifiPasswordVisible)
                    img_wifipassword_visibility.setBackgroundResource(R.drawable.ic_check_pre);
                else img_wifipassword_visibility.setBackgroundResource(R.drawable.ic_check_def);
                break;

            case R.id.txt_cancle:
                dismiss();
                break;

            case R.id.txt_confirm:
                // The SSID is trimmed but the password is kept as typed, so spaces in a password
                // are preserved.
                String ssid = edit_ssid.getText().toString().trim();
                String password = edit_wifi_password.getText().toString();

                if (ssid.isEmpty()) {
                    Toast.show(mContext, R.string.txt_hint_addssid);
                    break;
                }
                // A password is required for every type except 1; on either validation failure a
                // toast is shown and the dialog stays open.
                if (wifiType != 1 && password.isEmpty()) {
                    Toast.show(mContext, R.string.edt_hint_wifipwd);
                    break;
                }

                if (mCallback != null)
                    mCallback.onCreateWiFi(ssid, password, wifiType);

                // Fields are cleared before dismissing, so a reused dialog instance opens empty.
                edit_ssid.setText("");
                edit_wifi_password.setText("");
                dismiss();
                break;
        }
    }

    /**
     * Receives the trimmed SSID, the raw password and the type number computed from the spinner.
     */
    public interface AddWiFiCallback {
        void onCreateWiFi(String ssid, String password, int type);
    }

}
