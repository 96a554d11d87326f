package cn.drabenor.glassmanager.http.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a local path so that it can be used while it is still coming in (a video
 * played from the partial file). The callbacks run on this thread.
 */
public class DownloadThread extends Thread {
	/** Bytes written before onCacheReady, and between two onCacheUpdate calls. */
	private static final int CACHE_STEP = 512 * 1024;
	/**
	 * Applies to the connect and to each read separately: 15 s each.
	 */
	private static final int TIME_OUT = 15000;

	private DownloadFileCallback mCallback;
	private String mRemoteUrl;
	private String mLocalPath;

	/**
	 * Must be called before start().
	 */
	public void setParameters(DownloadFileCallback callback, String remoteUrl, String localPath) {
		mCallback = callback;
		mRemoteUrl = remoteUrl;
		mLocalPath = localPath;
	}

	@Override
	public void run() {
		File file = new File(mLocalPath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mRemoteUrl).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			boolean ready = false;
			try {
				byte[] buffer = new byte[8192];
				long written = 0;
				long reported = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					written += len;
					// Counts bytes, not reads, since a read can return less than 8192. With
					// CACHE_STEP = 524288, onCacheReady comes at 512 KiB, then onCacheUpdate at
					// each further 512 KiB.
					if (written - reported >= CACHE_STEP) {
						reported = written;
						if (!ready) {
							ready = true;
							mCallback.onCacheReady();
						} else {
							mCallback.onCacheUpdate();
						}
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// A file under 512 KiB gets onCacheReady only once it is complete, right before
			// onCacheEnd.
			if (!ready) {
				mCallback.onCacheReady();
			}
			mCallback.onCacheEnd();
		} catch (IOException e) {
			// An existing file is taken as the whole download next time, so a broken one goes.
			file.delete();
		}
	}

	public interface DownloadFileCallback {
		/** Enough is written to start using the file. */
		void onCacheReady();

		/** More has been written since. */
		void onCacheUpdate();

		/** The whole file is written. */
		void onCacheEnd();
	}
}
