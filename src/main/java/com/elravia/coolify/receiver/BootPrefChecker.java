/*
 * Runs on a background thread started by onReceive; reads the default shared preferences and, only
 * when isBoot is true (false if unset), sends message 1 to the receiver's handler.
 */
package com.elravia.coolify.receiver;

import android.preference.PreferenceManager;

import com.common.util.HandlerMessenger;

final class BootPrefChecker implements Runnable {
	final CoolifyBootReceiver bootReceiver;
	
	BootPrefChecker(CoolifyBootReceiver bootReceiver) {
		this.bootReceiver = bootReceiver;
	}

	@Override
	public void run() {
		bootReceiver.prefs = PreferenceManager.getDefaultSharedPreferences(bootReceiver.context);
		if(bootReceiver.prefs.getBoolean("isBoot", false)) {
			HandlerMessenger.sendEmptyMessage(bootReceiver.handler, 1);
		}
	}

}
