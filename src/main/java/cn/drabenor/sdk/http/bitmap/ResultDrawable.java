/*
 * Bundles an image item, callback, loaded and default bitmaps, and a fade-in flag; clone copies
 * fields shallowly, so copies share these objects.
 */
package cn.drabenor.sdk.http.bitmap;

import android.graphics.Bitmap;

public class ResultDrawable implements Cloneable {
	public ImageItem data = null;
	public IDownloaderCallback callback = null;
	public Bitmap bitmap = null;
	public Bitmap defBitmap = null;
	public boolean fadeIn = false;

	@Override
	public ResultDrawable clone() {
		try {
			return (ResultDrawable) super.clone();
		} catch (CloneNotSupportedException e) {
			return new ResultDrawable();
		}
	}
}
