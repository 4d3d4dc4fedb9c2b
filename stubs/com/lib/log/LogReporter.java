/* Stand-in for the maker's LogReporter library class: holds the log upload URL. */
package com.lib.log;

public final class LogReporter {

	private static String url;

	public static void setUrl(String u) {
		url = u;
	}

	public static String getUrl() {
		return url;
	}
}
