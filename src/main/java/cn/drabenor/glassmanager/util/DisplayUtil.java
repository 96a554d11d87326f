/*
 * Reads the display width in pixels from the context's resources.
 */
package cn.drabenor.glassmanager.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
