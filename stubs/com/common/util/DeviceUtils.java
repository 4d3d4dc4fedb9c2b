/* Stand-in for the maker's DeviceUtils library class: the distribution channel from the manifest. */
package com.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtils {

	private static String channel;

	public static void init(Context context) {
		getChannel(context);
	}

	/** The &lt;application&gt; meta-data named "channel", or null when there is none. */
	public static String getChannel(Context context) {
		if (channel == null) {
			try {
				channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("channel");
			} catch (Exception e) {
			}
		}
		return channel;
	}
}
