package cn.drabenor.sdk.http.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Pictures kept in memory (an LRU cache of an eighth of the heap) and the files downloaded into
 * the disk cache directory, both keyed by getUniqueName(url).
 */
public class ImageCache {
	private static ImageCache instance;

	private final LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Synchronized, so names may be added and removed from different threads.
	 */
	private final Set<String> mDiskCacheFiles = Collections.synchronizedSet(new HashSet<String>());
	private String mDiskCacheDir;

	private ImageCache() {
		// Cache units are KB. For example, a 64 MB heap allows 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Same unit as maxKb. A bitmap under 1 KB counts as 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * A file-name-safe key for url: the hex MD5 of it.
	 */
	public static String getUniqueName(String url) {
		try {
			// getBytes uses the platform default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte, 32 characters in all.
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			// Decimal fallback; it can be negative.
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * The directory downloaded files are kept in (the app's cache directory).
	 */
	public String getDiskCacheDir(Context context) {
		// clearCache deletes files only after this has been called at least once.
		mDiskCacheDir = context.getCacheDir().getAbsolutePath();
		return mDiskCacheDir;
	}

	/**
	 * Records a file completely written into the disk cache directory.
	 */
	public void addDiskCacheFile(String uniqueName) {
		mDiskCacheFiles.add(uniqueName);
	}

	public Bitmap getBitmap(String uniqueName) {
		return mMemoryCache.get(uniqueName);
	}

	public void addBitmap(String uniqueName, Bitmap bitmap) {
		mMemoryCache.put(uniqueName, bitmap);
	}

	/**
	 * Empties the memory cache and deletes the files recorded with addDiskCacheFile.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		// Iterates a copy, since names are removed inside the loop. Without a known directory,
		// names are dropped without deleting files.
		for (String name : new ArrayList<String>(mDiskCacheFiles)) {
			if (mDiskCacheDir != null) {
				new File(mDiskCacheDir, name).delete();
			}
			mDiskCacheFiles.remove(name);
		}
	}
}
