/* Stand-in for the maker's DateUtils library class: day counts and the date text of logs and history. */
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	/** Whole days from {@code from} to {@code to} (negative when {@code from} is later). */
	public static long daysBetween(Date to, Date from) {
		return (to.getTime() - from.getTime()) / 86400000L;
	}

	/** "yyyy-MM-dd HH:mm:ss" in the local time zone. */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
