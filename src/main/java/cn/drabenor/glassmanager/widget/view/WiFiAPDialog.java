package cn.drabenor.glassmanager.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import cn.drabenor.glassmanager.R;

/**
 * Offered when Wi-Fi is off and the phone's hotspot is on: send the hotspot to the glass, turn
 * Wi-Fi on instead, or cancel.
 */
public class WiFiAPDialog extends Dialog implements View.OnClickListener {

    private OnCustomDialogListener mListener;

    public WiFiAPDialog(Context context, OnCustomDialogListener listener) {
        super(context);
        mListener = listener;
        // The listener must not be null; every callback here uses it.
        listener.dialog = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_wifi_ap_dialog);
        findViewById(R.id.txt_open_ap).setOnClickListener(this);
        findViewById(R.id.txt_open_wifi).setOnClickListener(this);
        findViewById(R.id.txt_ap_cancel).setOnClickListener(this);
        // A touch outside does nothing. Back still cancels.
        setCanceledOnTouchOutside(false);
        // Back counts as cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_open_ap:
                mListener.onOpenAP();
                break;
            case R.id.txt_open_wifi:
                mListener.onOpenWiFi();
                break;
            case R.id.txt_ap_cancel:
                mListener.onCancel();
                break;
        }
    }

    /**
     * The three choices. Each default closes the dialog; overrides call super to close it.
     */
    public static class OnCustomDialogListener {
        // Private, so it is not inherited and cannot hide names used in the callers' bodies.
        private WiFiAPDialog dialog;

        public void onOpenAP() {
            dialog.dismiss();
        }

        public void onOpenWiFi() {
            dialog.dismiss();
        }

        public void onCancel() {
            dialog.dismiss();
        }
    }
}
