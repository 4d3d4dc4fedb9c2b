/*
 * Posts message 3 to the service handler, where ServiceHandler refreshes the notification and
 * foreground state.
 */
package com.elravia.coolify.service;

import com.common.util.HandlerMessenger;

final class NotifyTask implements Runnable {
	final CoolifyService service;
		
	NotifyTask(CoolifyService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		HandlerMessenger.sendEmptyMessage(service.handler, 3);
	}
	
}
