/*
 * Fetches a short plain-text reply from a URL on whatever thread runs it and hands the result to a
 * VersionCallback. The body is read as UTF-8: its first line is passed through as the flag and its
 * second is parsed as an integer version code. Any failure, including a missing or non-numeric
 * second line, is logged and no callback is made.
 */
package com.elravia.coolify.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class VersionChecker implements Runnable {

	private VersionCallback callback;
	private String url = "";
	private final String logTag = "CoolifyVersion";
	
	public VersionChecker(String url, VersionCallback callback){
		this.url = url;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		URLConnection conn = null;
		BufferedReader reader = null;
		InputStream stream = null;
		try {
    		URL u = new URL(url);
    		String flag;
    		int versionCode;
    		conn = u.openConnection();
    		conn.setRequestProperty("User-Agent", "Mozilla/4.0");
    		// Connect and read each wait at most 60 seconds, which bounds how long the single
    		// executor thread can be held.
    		conn.setConnectTimeout(60000);
    		conn.setReadTimeout(60000);
    		conn.setDoOutput(true);
    		stream = conn.getInputStream();
    		reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
    		// First line is the flag, second line the version code
    		flag = reader.readLine();
    		versionCode = Integer.parseInt(reader.readLine());
    		if(callback != null)
        		callback.onVersionInfo(flag, versionCode);
    	} catch (Exception e) {
    		Log.e(logTag, "Exception", e);
    	} finally {
    		try {
				if(reader != null)
					reader.close();
				if(stream != null)
					stream.close();
			} catch (Exception e) {}
    	}
	}
}
