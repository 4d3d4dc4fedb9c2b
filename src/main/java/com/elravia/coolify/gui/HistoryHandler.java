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
		// Message 1 loads the dataset and 2 refreshes it; other codes do nothing.
		switch (msg.what) {
		case 1:
			activity.loadDataset();
			break;
		case 2:
			activity.refreshDataset();
			break;
		default:
			break;
		}
	}
}
