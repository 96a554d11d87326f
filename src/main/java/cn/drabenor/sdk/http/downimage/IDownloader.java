/*
 * Declares an image downloader contract. It has lifecycle hooks, a readable and settable
 * ImageDownloader.State, several overloads that load a URL into an ImageView, and cache clearing.
 */
package cn.drabenor.sdk.http.downimage;

import android.widget.ImageView;

import cn.drabenor.sdk.http.bitmap.IDownloaderCallback;
import cn.drabenor.sdk.http.bitmap.ImageDownloader;
import cn.drabenor.sdk.http.request.GlassBaseHttpRequestParameters;

public interface IDownloader {

	public void onStart();
	
	public void onPause();
	
	public void onResume();
	
	public void onReset();
	
	public void onDestory();

	public ImageDownloader.State getState();
	
	public void setState(ImageDownloader.State state);
	
	public void downloadBitmap(String url,ImageView holder);

	/**
	 * Each overload adds parameters to the one before: a corner radius in pixels, then a callback,
	 * then request parameters placed before the callback.
	 */
	public void downloadBitmap(String url,ImageView holder,int cornerRadiusPixels);

	public void downloadBitmap(String url, ImageView holder,
			int cornerRadiusPixels, IDownloaderCallback mCallback);
	public void downloadBitmap(String url, ImageView holder,int cornerRadiusPixels, GlassBaseHttpRequestParameters mParameters,
			IDownloaderCallback mCallback);
	
	public void clearCache();
	
}
