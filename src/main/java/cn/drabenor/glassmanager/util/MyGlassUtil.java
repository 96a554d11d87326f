/*
 * Static checks on input and contacts, plus helpers for the current time and the soft keyboard;
 * none of them keeps state.
 */
package cn.drabenor.glassmanager.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;

/**
 * 常用的检查和工具方法
 */
public class MyGlassUtil {

	/** 联系人数量上限，与视频好友的上限相同 */
	public static final int MAX_CONTACTS = 12;

	/**
	 * 该蓝牙地址的设备是否是 C100 眼镜：眼镜的蓝牙名称以 "C100" 开头（如 "C100_1A2B"）。
	 */
	public static boolean isC100(String btAddress) {
		String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress).getName();
		// getName() can be null while the name is not yet known, which counts as not a glass.
		return name != null && name.startsWith("C100");
	}

	/**
	 * 联系人数量是否已达上限
	 */
	public static boolean checkContactsSum() {
		// At exactly 12 contacts this already returns true.
		return GMContactsProvider.getInstance().getContactList(null, null).size() >= MAX_CONTACTS;
	}

	/**
	 * 是否是大陆手机号码（11 位，以 1 开头，第二位 3-9）
	 */
	public static boolean isPhone(String phone) {
		// matches() covers the whole string: "13812345678" passes, while "12812345678" fails on
		// its second digit and a 12-digit number fails on length.
		return phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 昵称：1 到 16 个汉字、字母、数字或下划线
	 */
	public static boolean isNickName(String nickName) {
		// Length counts characters, so 16 Chinese characters pass and a 17-character name fails.
		return nickName.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}");
	}

	/**
	 * 当前时间，毫秒数的字符串（存入 INTEGER 列，按数值排序）
	 */
	public static String currentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static void hideInputWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies a window token for hiding the
			// keyboard.
			view = activity.getWindow().getDecorView();
		}
		hideInputWindow(activity, view);
	}

	public static void hideInputWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
