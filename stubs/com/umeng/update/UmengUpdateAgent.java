/*
 * Stand-in for the Umeng update SDK (no registry serves it). The check is asynchronous, as the
 * SDK's: it answers on the main thread after update() returns. It answers "no update" (status 1)
 * unless a test has called setNewerVersion(); then it answers "update available" (status 0) and
 * shows the update dialog, whose buttons report 6 (update) and 7 (not now).
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sUpdateListener;
	private static UmengDialogButtonListener sDialogListener;
	private static UpdateResponse sNewer;

	private UmengUpdateAgent() {
	}

	/** For tests only: the next checks find this newer version. */
	public static void setNewerVersion(UpdateResponse newer) {
		sNewer = newer;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse newer = sNewer;
				if (sUpdateListener != null) {
					// Never reports 2 (no Wi-Fi) or 3 (timeout) as the SDK can, since no network
					// check happens.
					sUpdateListener.onUpdateReturned(newer == null ? 1 : 0, newer);
				}
				if (newer != null) {
					new AlertDialog.Builder(context).setMessage(newer.version)
							.setPositiveButton("update", button(6))
							.setNegativeButton("not now", button(7)).show();
				}
			}
		});
	}

	private static DialogInterface.OnClickListener button(final int status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sDialogListener != null) {
					sDialogListener.onClick(status);
				}
			}
		};
	}
}
