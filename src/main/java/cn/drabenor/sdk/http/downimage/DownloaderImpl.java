package cn.drabenor.sdk.http.downimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import cn.drabenor.sdk.http.bitmap.IDownloaderCallback;
import cn.drabenor.sdk.http.bitmap.ImageCache;
import cn.drabenor.sdk.http.bitmap.ImageDownloader;
import cn.drabenor.sdk.http.bitmap.ImageItem;
import cn.drabenor.sdk.http.request.GlassBaseHttpRequestParameters;

/**
 * IDownloader over an ImageDownloader (the cache manager). It keeps only the application
 * context, so one instance can serve the whole process.
 */
public class DownloaderImpl implements IDownloader {

	private final ImageDownloader mCacheManager;

	public DownloaderImpl(Context context) {
		mCacheManager = new ImageDownloader(context.getApplicationContext());
	}

	protected ImageDownloader getCacheManager() {
		return mCacheManager;
	}

	@Override
	public void onStart() {
		mCacheManager.setState(ImageDownloader.State.RUNNING);
	}

	@Override
	public void onPause() {
		mCacheManager.setState(ImageDownloader.State.PAUSE);
	}

	@Override
	public void onResume() {
		mCacheManager.setState(ImageDownloader.State.RUNNING);
	}

	@Override
	public void onReset() {
		mCacheManager.clearRequests();
		mCacheManager.setState(ImageDownloader.State.RUNNING);
	}

	@Override
	public void onDestory() {
		mCacheManager.clearRequests();
		mCacheManager.setState(ImageDownloader.State.STOP);
	}

	@Override
	public ImageDownloader.State getState() {
		return mCacheManager.getState();
	}

	@Override
	public void setState(ImageDownloader.State state) {
		mCacheManager.setState(state);
	}

	@Override
	public void downloadBitmap(String url, ImageView holder) {
		downloadBitmap(url, holder, 0);
	}

	@Override
	public void downloadBitmap(String url, ImageView holder, int cornerRadiusPixels) {
		downloadBitmap(url, holder, cornerRadiusPixels, null);
	}

	@Override
	public void downloadBitmap(String url, ImageView holder, int cornerRadiusPixels,
			IDownloaderCallback mCallback) {
		downloadBitmap(url, holder, cornerRadiusPixels, null, mCallback);
	}

	@Override
	public void downloadBitmap(String url, ImageView holder, int cornerRadiusPixels,
			GlassBaseHttpRequestParameters mParameters, final IDownloaderCallback mCallback) {
		ImageItem item = new ImageItem();
		item.setValidUrl(url);
		item.setParameters(mParameters);
		IDownloaderCallback callback = mCallback;
		if (cornerRadiusPixels > 0) {
			final int radius = cornerRadiusPixels;
			callback = new IDownloaderCallback() {
				@Override
				public void downloadProgress(ImageItem data, long total, int progress,
						byte[] temp, int len) {
					if (mCallback != null)
						mCallback.downloadProgress(data, total, progress, temp, len);
				}

				@Override
				public Bitmap handleBitmap(ImageItem data, Bitmap bitmap) {
					Bitmap handled = mCallback != null ? mCallback.handleBitmap(data, bitmap)
							: bitmap;
					return handled == null ? null : roundCorners(handled, radius);
				}
			};
		}
		mCacheManager.downloadBitmap(item, holder, 0, false, callback);
	}

	@Override
	public void clearCache() {
		ImageCache.getInstance().clearCache();
	}

	private static Bitmap roundCorners(Bitmap src, int radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius,
				radius, paint);
		return out;
	}
}
