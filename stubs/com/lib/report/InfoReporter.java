/* Stand-in for the maker's InfoReporter library class: holds the info and alive report URLs. */
package com.lib.report;

public final class InfoReporter {

	private static String infoUrl, activeUrl;

	public static void setInfoUrl(String url) {
		infoUrl = url;
	}

	public static String getInfoUrl() {
		return infoUrl;
	}

	public static void setActiveUrl(String url) {
		activeUrl = url;
	}

	public static String getActiveUrl() {
		return activeUrl;
	}
}
