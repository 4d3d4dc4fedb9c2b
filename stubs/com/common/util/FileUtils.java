/* Stand-in for the maker's FileUtils library class: sizes, external storage and screenshots. */
package com.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public final class FileUtils {

	public static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Writes the bitmap as PNG; a failure leaves no file behind for the caller to find. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			new File(path).delete();
		}
	}

	/** Draws the view into a bitmap of its size. */
	public static Bitmap captureView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
