package com.elravia.coolify;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
	
	/**
     * Instantiates a new Activity message handler.
     *
     * @param activity the activity
     */
	ActivityMessageHandler(CoolifyActivity activity) {
		this.activity = activity;
    }

	final CoolifyActivity activity;

	@Override
	public final void handleMessage(Message msg) {
		// Codes: 1 shares the screenshot to the chosen app, 2 shows the battery, 3 the toggles; any other code is
		// ignored.
		switch (msg.what) {
		case 1:
			CoolifyActivity.shareToSelectedApp(activity);
			break;
		case 2:
			if (msg.obj == null) {
				return;
			}
			try {
				// obj must be an int[] of at least four entries in BatteryReceiver's order; a
				// wrong type or a short array is dropped by the catch.
				int[] info = (int[]) msg.obj;
				CoolifyActivity.showTemperature(activity, info[0], info[1], info[2], info[3]);
			} catch (Throwable e) {
				return;
			}
			break;
		case 3:
			activity.refreshToggleState();
		}
	}
}
