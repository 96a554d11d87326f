package cn.drabenor.glassmanager.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;

/**
 * Confirm/cancel dialog on layout_mydialog. Its body is a reminder text or a view given with
 * setDialogView. The buttons only call the listener; the listener's own onConfirm and onCancle
 * close the dialog, so an override that does not call super keeps it open (e.g. on bad input).
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    private LinearLayout ll_dialogview;

    private TextView txt_cancle, txt_confirm;

    private TextView txt_reminder;

    /**
     * The "show password" row, only present when a password listener is given; it is kept under
     * the body when setDialogView replaces the body.
     */
    private View pwdVisibilityView;

    private ImageView img_pwd_visibility;

    private OnCustomDialogListener mListener;

    private OnPasswordVisibilityListener mPwdListener;

    public MyDialog(Context context, OnCustomDialogListener listener) {
        this(context, listener, null);
    }

    public MyDialog(Context context, OnCustomDialogListener listener,
                    OnPasswordVisibilityListener pwdListener) {
        super(context);
        mListener = listener;
        // A listener holds one dialog. Passed to a second MyDialog, its defaults close only that
        // second one.
        if (listener != null)
            listener.dialog = this;
        mPwdListener = pwdListener;
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_mydialog);
        ll_dialogview = (LinearLayout) findViewById(R.id.ll_dialogview);
        txt_cancle = (TextView) findViewById(R.id.txt_cancle);
        txt_confirm = (TextView) findViewById(R.id.txt_confirm);
        txt_cancle.setOnClickListener(this);
        txt_confirm.setOnClickListener(this);

        View reminderView = getLayoutInflater().inflate(R.layout.widget_mydialog_reminder, null);
        txt_reminder = (TextView) reminderView.findViewById(R.id.txt_reminder);
        ll_dialogview.addView(reminderView);
        // Without a password listener, img_pwd_visibility stays null, so updateCheckBox must not
        // be called.
        if (pwdListener != null) {
            pwdVisibilityView = getLayoutInflater().inflate(R.layout.widget_mydialog_password, null);
            img_pwd_visibility = (ImageView) pwdVisibilityView.findViewById(R.id.img_pwd_visibility);
            pwdVisibilityView.setOnClickListener(this);
            ll_dialogview.addView(pwdVisibilityView);
        }

        // Back (or a touch outside, where allowed) counts as cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null)
                    mListener.onCancle();
            }
        });
    }

    public void setReminderText(int resId) {
        txt_reminder.setText(resId);
    }

    public void setReminderText(String text) {
        txt_reminder.setText(text);
    }

    /**
     * Puts view in place of the reminder text.
     */
    public void setDialogView(View view) {
        // This removes the reminder too, so setReminderText no longer shows anything.
        ll_dialogview.removeAllViews();
        ll_dialogview.addView(view);
        if (pwdVisibilityView != null)
            ll_dialogview.addView(pwdVisibilityView);
    }

    /**
     * The right button is the confirm button.
     */
    public void setRightBtnText(int resId) {
        txt_confirm.setText(resId);
    }

    public void setCancleVisible(boolean visible) {
        txt_cancle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the password-visible state on the check image.
     */
    public void updateCheckBox(boolean checked) {
        if (checked)
            img_pwd_visibility.setBackgroundResource(R.drawable.ic_check_pre);
        else img_pwd_visibility.setBackgroundResource(R.drawable.ic_check_def);
    }

    /**
     * A new dialog asking to turn Bluetooth on; listener gets its buttons.
     */
    public MyDialog createBluetoothOpenDialog(Context context, OnCustomDialogListener listener) {
        MyDialog dialog = new MyDialog(context, listener);
        dialog.setReminderText(R.string.widget_bluetooth_open);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == pwdVisibilityView) {
            // The listener flips the state and returns it; the image follows.
            updateCheckBox(mPwdListener.updateCheckBox());
        } else if (v.getId() == R.id.txt_confirm) {
            if (mListener != null)
                mListener.onConfirm();
            else dismiss();
        } else if (v.getId() == R.id.txt_cancle) {
            if (mListener != null)
                mListener.onCancle();
            else dismiss();
        }
    }

    /**
     * Button callbacks. Both defaults close the dialog; overrides call super to close it.
     */
    public static class OnCustomDialogListener {
        // Private, so it is not inherited and cannot hide names used in the callers' bodies.
        private MyDialog dialog;

        public void onConfirm() {
            if (dialog != null)
                dialog.dismiss();
        }

        public void onCancle() {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Called when the "show password" row is tapped; returns whether the password is now shown.
     */
    public interface OnPasswordVisibilityListener {
        boolean updateCheckBox();
    }
}
