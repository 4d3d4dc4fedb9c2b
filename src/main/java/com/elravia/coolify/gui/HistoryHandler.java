package com.elravia.coolify.gui;

import android.os.Handler;
import android.os.Message;

final class HistoryHandler extends Handler {

	final HistoryActivity activity;

	HistoryHandler(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message 1 shares the history to the chosen app and 2 reloads it; other codes do nothing.
		switch (msg.what) {
		case 1:
			HistoryActivity.shareHistory(activity);
			break;
		case 2:
			HistoryActivity.reloadHistory(activity);
			break;
		default:
			break;
		}
	}
}
