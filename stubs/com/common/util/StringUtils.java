/* Stand-in for the maker's StringUtils library class. */
package com.common.util;

public final class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
