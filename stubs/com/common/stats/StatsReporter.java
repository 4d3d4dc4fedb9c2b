/* Stand-in for the maker's stats library: the info/alive report sent from an activity (same as BackgroundTask). */
package com.common.stats;

import android.app.Activity;

import com.common.task.BackgroundTask;
import com.common.task.ResponseCallback;

public final class StatsReporter extends BackgroundTask {

	public StatsReporter(Activity activity, boolean isAlive) {
		super(activity, isAlive);
	}

	public void setListener(final StatsListener listener) {
		setCallback(new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				listener.onAliveResponse(result);
			}
		});
	}
}
