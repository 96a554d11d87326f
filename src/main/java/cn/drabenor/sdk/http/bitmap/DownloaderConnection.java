/*
 * Downloads an image over HTTP GET into a local file, then decodes that file into a Bitmap at the
 * item's decode size. downloadResourecAndDecode opens the connection, adds the item's extra
 * headers and passes the response stream to readInputStream. readInputStream copies the stream to
 * disk under one class-wide lock, so only one download writes at a time. Any exception is logged
 * and yields a null Bitmap.
 */
package cn.drabenor.sdk.http.bitmap;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class DownloaderConnection {
	private static final String TAG = "CacheManager";
	private static final int TIME_OUT = 15000;
	/**
	 * Shared by all callers, so concurrent downloads run their file writes and disk cache
	 * registration one after another.
	 */
	private static final Object mDiskCacheLock = new Object();
	
	public static Bitmap downloadResourecAndDecode(ImageItem data, String outFile,
			IDownloaderCallback callback) {
		if (data == null)
			return null;
		
		Bitmap dst = null;
		try {
			URL u = new URL(data.getValidUrl());
			HttpURLConnection urlConnect = (HttpURLConnection) u
					.openConnection();
			urlConnect.setReadTimeout(TIME_OUT);
			urlConnect.setRequestMethod("GET");
			urlConnect.setRequestProperty("Content-Type", "multipart/related");
			urlConnect.setRequestProperty("boundary", "MyMultipartBoundary");
			// Item headers are added after the fixed ones; addRequestProperty appends values
			// rather than replacing them.
			if (data.getParameters() != null
					&& data.getParameters().getRequestPropreties() != null) {
				Map<String, String> map = data.getParameters()
						.getRequestPropreties();
				Iterator<Map.Entry<String, String>> it = map.entrySet()
						.iterator();
				Map.Entry<String, String> pairs;
				while (it.hasNext()) {
					pairs = it.next();
					urlConnect.addRequestProperty(pairs.getKey(),
							pairs.getValue());
				}
			}

			urlConnect.connect();
			// This is -1 when the server sends no length; percent then stays 0, so no progress
			// callbacks fire.
			final int size = urlConnect.getContentLength();
			InputStream stream = urlConnect.getInputStream();
			Log.d(TAG, String.format("URL=%s;Size=%d", data.getValidUrl(), size));
			// Decoding starts only after the whole file is written; a failed copy throws to the
			// catch below, leaving dst null.
			if (readInputStream(data.getValidUrl(), callback, size, stream,
					data, outFile)) {
				dst = BitmapUtils.createBitmap(outFile,
						data.getDecodeWidth(), data.getDecodeHeight());
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

		return dst;
	}

	// Writes the stream to outFile, reporting percentage progress, and registers it in the disk cache.
	private static boolean readInputStream(String url,
			IDownloaderCallback callback, final int totalSize,
			InputStream input, ImageItem data, String outFile) throws Exception {
		boolean success = false;
		synchronized (mDiskCacheLock) {
			FileOutputStream oStream = null;
			int downSize = 0;
			int percent = 0;
			int prePercent = 0;
			try {
				oStream = new FileOutputStream(outFile);
				byte[] temp = new byte[8192];
				int length = 0;
				while ((length = input.read(temp)) != -1) {
					downSize += length;
					if (totalSize > 0) {
						// The float cast keeps the fraction; for example, 4096 of 10000 bytes
						// gives 40.96, truncated to 40.
						percent = (int) (downSize / (float) totalSize * 100);
					}

					if (oStream != null) {
						oStream.write(temp, 0, length);
						oStream.flush();
					}

					// Fires only when the whole-number percent changes; temp holds this chunk only
					// for length bytes and is overwritten by the next read.
					if (percent != prePercent) {
						if (callback != null) {
							callback.downloadProgress(data, totalSize, percent,
									temp, length);
						}
						prePercent = percent;
					}
				}

				success = true;
				// The file is registered under a name derived from the URL only after the stream
				// is fully copied.
				if (ImageCache.getInstance() != null) {
					ImageCache.getInstance().addDiskCacheFile(
							ImageCache.getUniqueName(url));
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// Closes both streams, including the one passed in by the caller.
				if (oStream != null) {
					oStream.close();
				}

				if (input != null) {
					input.close();
				}
			}
		}
		return success;
	}
}
