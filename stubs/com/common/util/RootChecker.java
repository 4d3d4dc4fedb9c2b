/* Stand-in for the maker's RootChecker library class: looks for an su binary. */
package com.common.util;

import java.io.File;

public final class RootChecker {

	private static final String[] SU_DIRS = { "/system/bin", "/system/xbin", "/sbin", "/su/bin",
			"/system/sd/xbin", "/data/local/xbin", "/data/local/bin", "/system/bin/failsafe" };

	/** True when "su" exists in one of Android's usual su folders or in a folder of PATH. */
	public static boolean isRooted() {
		String path = System.getenv("PATH");
		String dirs = String.join(":", SU_DIRS) + (path == null ? "" : ":" + path);
		for (String dir : dirs.split(":"))
			if (new File(dir, "su").exists())
				return true;
		return false;
	}
}
