package com.elravia.coolify.gui;

import com.common.util.HandlerMessenger;

/**
 * Asks the activity's handler to share the history to the chosen app.
 */
final class HistoryRefresher implements Runnable {

	final HistoryActivity activity;

	HistoryRefresher(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		HandlerMessenger.sendEmptyMessage(activity.handler, 1);
	}

}
