/*
 * Download hooks: downloadProgress receives each percent change along with the chunk just read.
 */
package cn.drabenor.sdk.http.bitmap;

import android.graphics.Bitmap;

public interface IDownloaderCallback {
	public void downloadProgress(ImageItem data, long total, int progress,
			byte[] temp, int len);

	public Bitmap handleBitmap(ImageItem data, final Bitmap bitmap);
}
