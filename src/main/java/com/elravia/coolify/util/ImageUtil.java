package com.elravia.coolify.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for saving and for decoding at a reduced sample size.
 */
public final class ImageUtil {

	private static final String TAG = ImageUtil.class.getSimpleName();

	/**
	 * PNG is lossless, so the quality value 90 has no effect. A null file is logged and nothing is
	 * written.
	 */
	public static void saveBitmapToFile(Bitmap bm, File file) {
		if (file == null) {
			Log.d(TAG, "Error creating media file, check storage permissions: ");
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
	}

	/**
	 * On OutOfMemoryError it retries with the sample size raised by one, with no upper limit.
	 * RGB_565 uses 2 bytes per pixel instead of 4. A null bitmap still yields a drawable, which
	 * ends the loop.
	 */
	public static Drawable decodeDrawableFromPath(Resources res, String path, int inSampleSize){
		Drawable drawable = null;
		int sampleSize = inSampleSize;
		while(drawable == null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				drawable = new BitmapDrawable(res, bitmap);
			} catch(OutOfMemoryError e) {
				sampleSize ++;
			} catch(Exception e){
				drawable = null;
				break;
			}
		}
		return drawable;
	}

	/**
	 * The first pass only reads dimensions into outWidth and outHeight. The screen's size is the
	 * requested size, so a larger image is sampled down to about the screen. Any error or
	 * OutOfMemoryError returns null.
	 */
	public static Drawable loadScaledDrawable(Resources res, File file) {
		Drawable drawable = null;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(file.getPath(), options);

        	int reqHeight = res.getDisplayMetrics().heightPixels;
        	int reqWidth = res.getDisplayMetrics().widthPixels;

        	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        	options.inJustDecodeBounds = false;
        	options.inJustDecodeBounds = false;
        	Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        	if(bitmap != null && !bitmap.isRecycled()) {
            	drawable = new BitmapDrawable(res, bitmap);
        	} else {
        		drawable = null;
        	}
        } catch(OutOfMemoryError e){
        	drawable = null;
        } catch(Exception e) {
        	drawable = null;
        }
        return drawable;
	}

	/**
	 * Requested sizes must be positive. For example, 4000x3000 requested at 1000x1000 gives ratios
	 * 4 and 3, so 3 is chosen. Then 12,000,000 / 9 ≈ 1,333,333 is under the 2,000,000 cap, so 3
	 * stays.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int originalHeight = options.outHeight;
		final int originalWidth = options.outWidth;
		int inSampleSize = 1;

		if (originalHeight > reqHeight || originalWidth > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) originalHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) originalWidth / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// This offers some additional logic in case the image has a strange
		// aspect ratio. For example, a panorama may have a much larger
		// width than height. In these cases the total pixels might still
		// end up being too large to fit into memory. So we need to
		// surface the long edge
		final float totalPixels = originalWidth * originalHeight;

		// Anything more than 2x the requested pixels we'll sample down further
		final float totalReqPixelsCap = (reqWidth * reqHeight * 2);

		// Raises the sample size until the decoded pixel count is at most twice the requested
		// count.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}

		return inSampleSize;
	}

	/**
	 * Same retry-on-OutOfMemoryError scheme as decodeDrawableFromPath, with no upper limit on the
	 * sample size. An undecodable file returns null.
	 */
	public static Bitmap decodeBitmapFromPath(String path, int inSampleSize){
		Bitmap bitmap = null;
		int sampleSize = inSampleSize;
		while(bitmap == null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(path, options);
				// A null result is returned as is; only OutOfMemoryError retries
				break;
			} catch(OutOfMemoryError e) {
				sampleSize ++;
			} catch(Exception e){
				bitmap = null;
				break;
			}
		}
		return bitmap;
	}

}
