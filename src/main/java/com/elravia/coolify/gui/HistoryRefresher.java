package com.elravia.coolify.gui;

import com.common.util.HandlerUtils;

/**
 * Asks the activity's handler to reload the history dataset.
 */
final class HistoryRefresher implements Runnable {

	final HistoryActivity activity;

	HistoryRefresher(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		HandlerUtils.sendEmptyMessage(activity.handler, 1);
	}

}
