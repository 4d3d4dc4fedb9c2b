/*
 * Passes each battery broadcast on to the activity's handler as a message with code 2, carrying
 * four int readings taken from the intent extras.
 */
package com.elravia.coolify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.common.util.HandlerMessenger;

final class BatteryReceiver extends BroadcastReceiver {

	/**
     * Instantiates a new Battery receiver.
     *
     * @param activity the activity
     */
	BatteryReceiver(CoolifyActivity activity) {
		this.activity = activity;
    }

	/**
	 * The Activity.
	 */
	final CoolifyActivity activity;

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action, and those that arrive while the activity is finishing,
		// are dropped without sending a message.
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) && !activity.isFinishing())
		{
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
					BatteryManager.BATTERY_HEALTH_UNKNOWN);
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			
			// The array order matters: ActivityMessageHandler reads indexes 0 to 3 as temperature,
			// plugged, status and health.
			HandlerMessenger.sendMessage(activity.messageHandler, 2, new int[] {temperature, plugged, status, health});
		}
	}
}
