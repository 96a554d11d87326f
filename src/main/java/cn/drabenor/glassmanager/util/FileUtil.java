/*
 * Reads, appends to and deletes text files in the app's private storage through GlassManagerApp's
 * shared instance, always as UTF-8. Writing only appends, so replacing a file's content needs
 * clearPrivateFile first.
 */
package cn.drabenor.glassmanager.util;

import android.content.Context;

import cn.drabenor.glassmanager.GlassManagerApp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录下的文本文件
 */
public class FileUtil {

	/**
	 * 读出整个文件；文件不存在时返回 null。
	 */
	public static String readPrivateFile(String name) {
		FileInputStream in = null;
		try {
			in = GlassManagerApp.sharedInstance().openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded once after all reads, so a multi-byte character split across two 1024-byte
			// reads still decodes whole.
			return out.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public static void clearPrivateFile(String name) {
		GlassManagerApp.sharedInstance().deleteFile(name);
	}

	/**
	 * 把 content 追加到文件末尾，文件不存在时新建。
	 */
	public static void createPrivateFile(String name, String content) {
		FileOutputStream out = null;
		try {
			out = GlassManagerApp.sharedInstance().openFileOutput(name,
					Context.MODE_APPEND);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Accepts null because a stream stays null when opening fails, and ignores close errors so
	 * they cannot replace the method's own result.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
