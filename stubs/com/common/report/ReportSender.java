/* Stand-in for the maker's log report library: posts the crash logs as the form "log=<text>" to LogReporter's URL. */
package com.common.report;

import android.content.Context;

import com.common.util.HttpUtils;
import com.lib.log.LogReporter;

public final class ReportSender implements Runnable {

	private final String text;
	private ReportListener listener;

	public ReportSender(Context context, String text) {
		this.text = text;
	}

	public void setListener(ReportListener listener) {
		this.listener = listener;
	}

	/** Hands the answer text (e.g. "loginfo=ok") to the listener; a failure tells nothing. */
	@Override
	public void run() {
		try {
			listener.onLogUploaded(HttpUtils.request(LogReporter.getUrl(), HttpUtils.form("log", text)));
		} catch (Exception e) {
		}
	}
}
