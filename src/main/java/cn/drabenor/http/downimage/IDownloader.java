/*
 * Defines the contract for loading an image from a URL into an ImageView, with overloads that add
 * a default image resource id, a callback and request parameters, plus lifecycle hooks for
 * starting, pausing, resuming, resetting and ending the task, a cache clear, and a readable and
 * writable state.
 */
package cn.drabenor.http.downimage;

import android.widget.ImageView;

import cn.drabenor.http.bitmap.IDownloaderCallback;
import cn.drabenor.http.bitmap.ImageDownloader;
import cn.drabenor.http.request.GlassBaseHttpRequestParameters;

public interface IDownloader
{
    
    /**
     * 加载到图片，并且指定图片的加载状态
     * 
     * @param url
     * @param vImg
     * @param default_img_id
     * @param parades
     */
    public void downloadBitmap(String url, ImageView vImg, int default_img_id,
            GlassBaseHttpRequestParameters parades,
            IDownloaderCallback callback);
    
    /**
     * Variant without request parameters that still takes a callback.
     */
    public void downloadBitmap(String url, ImageView vImg, int default_img_id,
            IDownloaderCallback callback);
    
    /**
     * 加载图片，并且指定图片占位
     * 
     * @param url
     * @param vImg
     * @param default_img_id
     */
    public void downloadBitmap(String url, ImageView vImg, int default_img_id);
    
    /**
     * 下载图片
     * 
     * @param url
     * @param vImg
     */
    public void downloadBitmap(String url, ImageView vImg);
    
    /**
     * 任务开始执行（真正的去下载图片）
     */
    public void onStart();
    
    /**
     * 任务被取消
     */
    public void onReset();
    
    /**
     * 任务执行过程被暂停
     */
    public void onPause();
    
    /**
     * 任务被执行结束
     */
    public void onDestory();
    
    /**
     * 任务退出后，还可以继续执行
     */
    public void onResume();
    
    /**
     * 清空缓存
     */
    public void clearCache();
    
    /**
     * The state type comes from ImageDownloader, so implementations are tied to that class's State
     * values.
     */
    public void setState(ImageDownloader.State state);
    
    public ImageDownloader.State getState();
    
}
