/* Stand-in for the maker's SpeedFormatter library class: a network speed as text. */
package com.base.format;

import android.content.Context;

import java.util.Locale;

public final class SpeedFormatter {

	/** "12.0 B/s", "1.5 KB/s", "2.0 MB/s" (1 KB = 1024 B). */
	public static String formatSpeed(Context context, long bytesPerSecond) {
		if (bytesPerSecond < 1024)
			return String.format(Locale.US, "%.1f B/s", (double) bytesPerSecond);
		if (bytesPerSecond < 1048576)
			return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
		return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / 1048576.0);
	}
}
