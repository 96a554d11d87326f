/*
 * Bitmap downloader for the app. Its two-argument downloadBitmap also fetches the image through
 * the cache manager with the member's token as an Authorization header and a fallback drawable.
 * Every other overload only forwards to the base class.
 */
package cn.drabenor.glassmanager.http.server;

import android.content.Context;
import android.widget.ImageView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.sdk.http.bitmap.IDownloaderCallback;
import cn.drabenor.sdk.http.bitmap.ImageItem;
import cn.drabenor.sdk.http.downimage.DownloaderImpl;
import cn.drabenor.sdk.http.request.GlassBaseHttpRequestParameters;

public class GlassBitmapDownloader extends DownloaderImpl {

	public GlassBitmapDownloader(Context context) {
		super(context);
	}

	/**
	 * The base download runs first, then a second download through the cache manager carrying the
	 * Authorization header, with ic_anon_medium as the fallback image and a null callback.
	 */
	@Override
	public void downloadBitmap(String url, ImageView imageView) {
		super.downloadBitmap(url, imageView);
		ImageItem imgItem = new ImageItem();
		imgItem.setParameters(new GMHttpRequestParameters()
				.addRequestProperty("Authorization",
						GMMember.getInstance().getToken()));
		imgItem.setValidUrl(url);
		getCacheManager().downloadBitmap(imgItem, imageView,
				R.drawable.ic_anon_medium, true, null);
	}

	/**
	 * This overload and the two below pass straight through, so images they load get no
	 * Authorization header from this class.
	 */
	@Override
	public void downloadBitmap(String url, ImageView imageView,
			int progressBarId) {
		super.downloadBitmap(url, imageView, progressBarId);
	}

	@Override
	public void downloadBitmap(String url, ImageView imageView,
			int progressBarId, IDownloaderCallback callback) {
		super.downloadBitmap(url, imageView, progressBarId, callback);
	}

	@Override
	public void downloadBitmap(String url, ImageView imageView,
			int progressBarId,
			GlassBaseHttpRequestParameters httpRequestParameters,
			IDownloaderCallback callback) {
		super.downloadBitmap(url, imageView, progressBarId,
				httpRequestParameters, callback);
	}

}
