/*
 * Messages 1 and 2 carry an int array passed to handleBatteryChange, differing only in the final
 * flag. Message 3, sent by NotifyTask, refreshes the notification and foreground state.
 */
package com.elravia.coolify.service;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {
	final CoolifyService service;
	
	ServiceHandler(CoolifyService service) {
		this.service = service;
	}

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
			case 1:
				// A missing payload is skipped; a payload that is not an int array of at least
				// five entries throws inside the try and is ignored.
				if(msg.obj!=null) {
					try {
						int[] values = (int[])msg.obj;
						CoolifyService.handleBatteryChange(service, values[0], values[1], values[2], values[3], values[4], false);
					} catch (Throwable e) {
						
					}
				}
	        	break;
			case 2:
				if(msg.obj!=null) {
					try {
						int[] values = (int[])msg.obj;
						CoolifyService.handleBatteryChange(service, values[0], values[1], values[2], values[3], values[4], true);
					} catch (Throwable e) {
						
					}
				}
	        	break;
			case 3:
	        	// Refresh only while both notification objects exist and the error notification is
	        	// disabled.
	        	if(service.notificationManager!=null
	        			&&service.remoteViews!=null
	        				&&!service.errorNotificationEnabled) {
	        		CoolifyService.refreshNotification(service);
	        		service.updateForeground();
	        	}
	        	break;
			default:
				break;
		}
    }
};
