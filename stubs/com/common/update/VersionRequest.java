/* Stand-in for the maker's update library: fetches the version JSON
   {"version","versionCode","size","description","downloadUrl"} and tells the listener. */
package com.common.update;

import com.common.util.HttpUtils;

import org.json.JSONObject;

public final class VersionRequest implements Runnable {

	private final String url;
	private ManualUpdateListener manualListener;
	private AutoUpdateListener autoListener;
	private volatile boolean cancelled;

	public VersionRequest(String url) {
		this.url = url;
	}

	public void setManualUpdateListener(ManualUpdateListener listener) {
		manualListener = listener;
	}

	public void setAutoUpdateListener(AutoUpdateListener listener) {
		autoListener = listener;
	}

	/** A cancelled request tells no listener. */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public void run() {
		VersionInfo info = null;
		try {
			JSONObject json = new JSONObject(HttpUtils.request(url, null));
			info = new VersionInfo(json.getString("version"), json.getString("versionCode"),
					json.getString("size"), json.getString("description"), json.getString("downloadUrl"));
		} catch (Exception e) {
		}
		if (cancelled)
			return;
		if (manualListener != null) {
			if (info != null)
				manualListener.onUpdateFound(info);
			else
				manualListener.onCheckFailed();
		}
		if (autoListener != null && info != null)
			autoListener.onAutoUpdateFound(info);
	}
}
