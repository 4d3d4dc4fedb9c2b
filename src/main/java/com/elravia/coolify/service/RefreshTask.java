package com.elravia.coolify.service;

final class RefreshTask implements Runnable {
	final CoolifyService service;

	RefreshTask(CoolifyService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Submitted to the executor when the update_notification action arrives.
		CoolifyService.initNotification(service);
	}

}
