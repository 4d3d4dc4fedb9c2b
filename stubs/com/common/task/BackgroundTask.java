/* Stand-in for the maker's stats library: posts the device/app info report (or the daily alive report)
   as the form model, sdk, versionName, versionCode, channel to InfoReporter's URLs. */
package com.common.task;

import android.content.Context;
import android.os.Build;

import com.common.update.VersionUtils;
import com.common.util.DeviceUtils;
import com.common.util.HttpUtils;
import com.lib.report.InfoReporter;

public class BackgroundTask implements Runnable {

	private final Context context;
	private final boolean isAlive;
	private ResponseCallback callback;

	/** isAlive: false posts to the info URL, true to the active (alive) URL. */
	public BackgroundTask(Context context, boolean isAlive) {
		this.context = context;
		this.isAlive = isAlive;
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	/** Hands the answer text (e.g. "info=ok", "alive=ok") to the callback; a failure tells nothing. */
	@Override
	public void run() {
		try {
			String form = HttpUtils.form("model", Build.MODEL, "sdk", Build.VERSION.SDK_INT,
					"versionName", VersionUtils.getVersionName(context),
					"versionCode", VersionUtils.getVersionCode(context),
					"channel", DeviceUtils.getChannel(context));
			String answer = HttpUtils.request(isAlive ? InfoReporter.getActiveUrl() : InfoReporter.getInfoUrl(), form);
			callback.onResponse(answer);
		} catch (Exception e) {
		}
	}
}
