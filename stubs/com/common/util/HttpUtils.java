/* Part of the stand-in for the maker's update/report library: the HTTP code its request classes share
   (VersionRequest, BackgroundTask, ReportSender). No app class calls it. */
package com.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class HttpUtils {

	public static final int TIMEOUT = 20000;

	/** GETs the URL (body null) or POSTs the body as a form; returns the answer text (UTF-8). */
	public static String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					bytes.write(buf, 0, n);
				return bytes.toString("UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}

	/** "k1=v1&k2=v2" from name/value pairs, values URL-encoded as UTF-8. */
	public static String form(Object... pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0)
				sb.append('&');
			sb.append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
		}
		return sb.toString();
	}
}
