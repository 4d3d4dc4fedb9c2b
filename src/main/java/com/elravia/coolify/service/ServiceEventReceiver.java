/*
 * Routes the service's broadcasts. Battery changes become message 2 on the service handler, and
 * update_notification queues refreshRunnable. Screen-on starts updateRunnable on a new thread when
 * AppConfig.screenOnRefresh is set.
 */
package com.elravia.coolify.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.common.util.HandlerMessenger;
import com.elravia.coolify.AppConfig;

final class ServiceEventReceiver extends BroadcastReceiver {
	final CoolifyService service;
	
	ServiceEventReceiver(CoolifyService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context,Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// Stored in CoolifyService's static field before being used as the divisor below; 100
			// if the extra is missing.
			CoolifyService.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Converted to a percentage, e.g. raw level 150 on scale 200 gives 150*100/200 = 75.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / CoolifyService.batteryScale;
			try {
				// The order temperature, plugged, status, health, level must match the indices
				// ServiceHandler reads.
				HandlerMessenger.sendMessage(service.handler, 2, new int[]{temperature,plugged,status,health,level});
			} catch (Throwable e) {
				
			}

		} else if("com.elravia.coolify.action.update_notification".equals(action)) {
			service.executor.submit(service.refreshRunnable);
		} else if(Intent.ACTION_SCREEN_ON.equals(action) && AppConfig.screenOnRefresh){
			new Thread(service.updateRunnable).start();
		}
	}
}
