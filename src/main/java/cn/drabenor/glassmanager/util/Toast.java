/*
 * Shows short toasts through one shared Toast instance, replacing the text of the current one
 * instead of queuing new toasts. A null context is ignored.
 */
package cn.drabenor.glassmanager.util;

import android.content.Context;

/**
 * 复用同一个Toast实例显示消息
 */

public class Toast {
    private static android.widget.Toast toast;
    private static void toast(Context ctx, String msg) {
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        } else {
            // The first context passed creates the instance, and later calls keep reusing it.
            toast = android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void show(Context ctx, String msg) {
        if (ctx != null) {
            toast(ctx, msg);
        }
    }

    public static void show(Context ctx, int resId) {
        if (ctx != null) {
            show(ctx, ctx.getString(resId));
        }
    }
}
