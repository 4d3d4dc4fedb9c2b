/*
 * Reads cache.png from the external storage root, writes the whole image to imageFile and its top
 * strip, one status bar high, to cropFile, then reports to the activity's handler. Message 10 goes
 * out once both files are written. Message 11 goes out when the decode gives no usable bitmap,
 * when the crop gives none, or when anything throws.
 */
package com.elravia.coolify.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.common.util.HandlerMessenger;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.util.ImageUtil;

import java.io.File;

final class CacheImageSaver implements Runnable {

	final BaseActivity activity;
	private final File imageFile, cropFile;

	CacheImageSaver(BaseActivity activity, File imageFile, File cropFile) {
		this.activity = activity;
		this.imageFile = imageFile;
		this.cropFile = cropFile;
	}

	@Override
	public final void run() {
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			final File cacheFile = new File(
					Environment.getExternalStorageDirectory().getPath(),
					"cache.png");

			Bitmap source = null;
			Bitmap target = null;

			if (AppConfig.quickSnapshot) {
				source = ImageUtil.decodeBitmapFromPath(cacheFile.getPath(), 1);
				// A null or already recycled decode ends the run with message 11 before any file
				// is written.
				if (source == null || source != null && source.isRecycled()) {
					HandlerMessenger.sendEmptyMessage(activity.handler, 11);
					return;
				}
				ImageUtil.saveBitmapToFile(source, imageFile);
				// Full width, from row 0 down to the status bar height: a 1080x1920 source with a
				// 75-pixel bar gives 1080x75. A height taller than the source throws, and the
				// catch turns that into message 11.
				target = Bitmap
						.createBitmap(source, 0, 0, source.getWidth(),
								activity.getStatusBarHeight());

				if (target == null
						|| target != null && target.isRecycled()) {
					HandlerMessenger.sendEmptyMessage(activity.handler, 11);
					return;
				}

				ImageUtil.saveBitmapToFile(target, cropFile);

			} else {
				source = ImageUtil.decodeBitmapFromPath(cacheFile.getPath(), 1);
				if (source == null || source != null && source.isRecycled()) {
					HandlerMessenger.sendEmptyMessage(activity.handler, 11);
					return;
				}
				ImageUtil.saveBitmapToFile(source, imageFile);
				target = Bitmap
						.createBitmap(source, 0, 0, source.getWidth(),
								activity.getStatusBarHeight());

				if (target == null
						|| target != null && target.isRecycled()) {
					HandlerMessenger.sendEmptyMessage(activity.handler, 11);
					return;
				}
				ImageUtil.saveBitmapToFile(target, cropFile);

			}

			// Frees the pixel memory of both bitmaps once both files are saved; any later use of
			// these bitmaps would fail.
			if (source != null && !source.isRecycled()) {
				source.recycle();
			}

			if (target != null && !target.isRecycled()) {
				target.recycle();
			}

			HandlerMessenger.sendEmptyMessage(activity.handler, 10);
		} catch (Throwable e) {
			Log.e("T", "t=", e);
			HandlerMessenger.sendEmptyMessage(activity.handler, 11);
		}
	}

}
