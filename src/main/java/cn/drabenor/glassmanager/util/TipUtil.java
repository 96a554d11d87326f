/*
 * Builds app dialogs from layouts inflated with a static LayoutInflater. init or initWifi must run
 * first, since each sets that inflater from the given context before returning a new instance.
 * createWifiOpenDialog uses whichever context was set last.
 */
package cn.drabenor.glassmanager.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.helper.GMWifiHelper;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class TipUtil {

	public TipUtil() {
	}

	private static LayoutInflater inflater;

	
	public static TipUtil init(Context context) {
		inflater = LayoutInflater.from(context);
		return new TipUtil();
	}
	
	public static TipUtil initWifi(Context context) {
		inflater = LayoutInflater.from(context);
		return new TipUtil();
	}


	/** wifi未开启时的弹出框，取消则关闭当前Activity */
	public MyDialog createWifiOpenDialog(final Context context) {
		// Throws if neither init method has run.
		View view = inflater.inflate(R.layout.dialog_create_wifi_open, null);
		MyDialog myDialog = new MyDialog(context, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				// Confirm turns Wi-Fi on through the shared GMWifiHelper, then runs the listener's
				// inherited confirm handling.
				GMWifiHelper.getInstance().openWifi();
				super.onConfirm();
			}

			// The context must be an Activity, or cancel throws a ClassCastException.
			@Override
			public void onCancle() {
				((Activity) context).finish();
			}
		});
		myDialog.setDialogView(view);
		// Touching outside the dialog does not dismiss it, so the user must choose confirm or
		// cancel.
		myDialog.setCanceledOnTouchOutside(false);
		return myDialog;
	}

}
