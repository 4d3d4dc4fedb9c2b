/* Stand-in for the maker's VersionUtils library class: the app's own version from the PackageManager. */
package com.common.update;

import android.content.Context;

public final class VersionUtils {

	/** The installed versionCode, 0 when it cannot be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The installed versionName, "unknow" when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "unknow";
		}
	}
}
