/* Stand-in for the maker's update library: downloads a file (the update APK) into the app's own storage. */
package com.common.update;

import android.content.Context;

import com.common.ui.StopListener;
import com.common.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public final class Downloader implements Runnable, StopListener {

	private final Context context;
	private final String url;
	private final DownloadListener listener;
	private volatile boolean cancelled;

	public Downloader(Context context, String url, DownloadListener listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	/** Stops the transfer; the partial file is deleted and nothing more is reported. */
	@Override
	public void setDownloadCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public void run() {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		boolean saved = false;
		int errorId = 0;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(HttpUtils.TIMEOUT);
			conn.setReadTimeout(HttpUtils.TIMEOUT);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				listener.onDownloadStart(conn.getContentLength());
				byte[] buf = new byte[8192];
				int total = 0;
				for (int n; !cancelled && (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					total += n;
					listener.onDownloadProgress(total);
				}
			}
			saved = !cancelled;
		} catch (SocketTimeoutException e) {
			errorId = 1;
		} catch (Exception e) {
		}
		if (saved) {
			listener.onFileSaved(file);
		} else {
			file.delete();
			if (!cancelled)
				listener.onDownloadError(errorId);
		}
	}
}
