package cn.drabenor.sdk.http.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures into ImageViews: from the memory cache at once, otherwise on a worker thread from
 * the disk cache file or the network (DownloaderConnection), then on the main thread into the
 * view. Each view shows only the picture it was last asked for, so a newer request for a view (a
 * reused list row, or a second request right after the first) replaces an older one.
 */
public class ImageDownloader {
	private static final int FADE_IN_TIME = 200;

	public enum State {
		RUNNING, PAUSE, STOP
	}

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// Idle workers must not keep a process alive that is otherwise done.
			Thread thread = new Thread(r, "ImageDownloader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, ImageItem> mRequests = Collections
			.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	private final String mDiskDir;
	private final Object mStateLock = new Object();
	private State mState = State.RUNNING;

	public ImageDownloader(Context context) {
		mDiskDir = ImageCache.getInstance().getDiskCacheDir(context);
	}

	/**
	 * Shows defResId (if not 0) until the picture is there, and keeps it when the picture cannot be
	 * had. fadeIn fades the picture in over the placeholder. callback (may be null) hears the
	 * download progress and may replace the decoded bitmap.
	 */
	public void downloadBitmap(final ImageItem item, final ImageView view, int defResId,
			final boolean fadeIn, final IDownloaderCallback callback) {
		Bitmap cached = item.getValidUrl() == null ? null
				: ImageCache.getInstance().getBitmap(ImageCache.getUniqueName(item.getValidUrl()));
		if (cached != null) {
			mRequests.remove(view);
			view.setImageBitmap(callback != null ? callback.handleBitmap(item, cached) : cached);
			return;
		}
		if (defResId != 0) {
			view.setImageResource(defResId);
		}
		if (item.getValidUrl() == null) {
			mRequests.remove(view);
			return;
		}
		mRequests.put(view, item);
		// Started from the main loop, so a request made for the same view in the same turn
		// replaces this one before anything is fetched.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRequests.get(view) != item) {
					return;
				}
				mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						load(view, item, fadeIn, callback);
					}
				});
			}
		});
	}

	private void load(final ImageView view, ImageItem item, boolean fadeIn,
			IDownloaderCallback callback) {
		synchronized (mStateLock) {
			while (mState == State.PAUSE) {
				try {
					mStateLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (mState == State.STOP || mRequests.get(view) != item) {
			return;
		}
		String uniqueName = ImageCache.getUniqueName(item.getValidUrl());
		String outFile = mDiskDir + File.separator + uniqueName;
		Bitmap bitmap = null;
		if (new File(outFile).exists()) {
			bitmap = BitmapUtils.createBitmap(outFile, item.getDecodeWidth(), item.getDecodeHeight());
		}
		if (bitmap == null) {
			bitmap = DownloaderConnection.downloadResourecAndDecode(item, outFile, callback);
		}
		if (bitmap != null) {
			ImageCache.getInstance().addBitmap(uniqueName, bitmap);
			if (callback != null) {
				bitmap = callback.handleBitmap(item, bitmap);
			}
		}
		final ResultDrawable result = new ResultDrawable();
		result.data = item;
		result.callback = callback;
		result.bitmap = bitmap;
		result.fadeIn = fadeIn;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showResult(view, result);
			}
		});
	}

	private void showResult(ImageView view, ResultDrawable result) {
		if (mRequests.get(view) != result.data) {
			return;
		}
		mRequests.remove(view);
		if (result.bitmap == null) {
			// the placeholder stays
			return;
		}
		if (result.fadeIn) {
			Drawable from = view.getDrawable() != null ? view.getDrawable()
					: new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] { from,
					new BitmapDrawable(view.getResources(), result.bitmap) });
			view.setImageDrawable(transition);
			transition.startTransition(FADE_IN_TIME);
		} else {
			view.setImageBitmap(result.bitmap);
		}
	}

	public State getState() {
		return mState;
	}

	/**
	 * PAUSE holds back downloads not yet started until the state changes; STOP drops them.
	 */
	public void setState(State state) {
		synchronized (mStateLock) {
			mState = state;
			mStateLock.notifyAll();
		}
	}

	/**
	 * Forgets the requests waiting, so no picture still coming is put in a view.
	 */
	public void clearRequests() {
		mRequests.clear();
	}
}
