package com.example.org.eclipse.paho.client.mqttv3;

/**
 * 应用程序资源类
 *
 */
public final class R {
	/**
	 * style 相关
	 */
	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0001;

		public static final int AppTheme = 0x7f0b0004;
	}
	/**
	 * string相关，apk名称
	 */
	public static final class string {
		public static final int app_name = 0x7f0a002a;
	}

	/**
	 * 有关图片资源
	 */
	public static final class drawable {
		/**
		 * @drawable/ic_launcher
		 */
		public static final int ic_launcher = 0x7f020055;

	}

}
