package cn.drabenor.sdk.http.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Decodes a picture file, sampled down (by powers of two) to no less than decodeWidth x
	 * decodeHeight when both are above 0. Null when the file cannot be decoded.
	 */
	public static Bitmap createBitmap(String filePath, int decodeWidth, int decodeHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// If either size is 0 or less, the file is decoded at full size.
		if (decodeWidth > 0 && decodeHeight > 0) {
			options.inJustDecodeBounds = true;
			// Bounds only: no pixels are kept, only outWidth and outHeight are filled.
			BitmapFactory.decodeFile(filePath, options);
			int sampleSize = 1;
			// Example: 4000x3000 for 1000x700 stops at 4 (1000x750), since 8 would give 500 wide.
			while (options.outWidth / (sampleSize * 2) >= decodeWidth
					&& options.outHeight / (sampleSize * 2) >= decodeHeight) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(filePath, options);
	}
}
