package com.elravia.coolify.service;

final class RefreshTask implements Runnable {
	final CoolifyService service;

	RefreshTask(CoolifyService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Started on its own thread by onCreate while the errornotification setting is off.
		CoolifyService.initNotification(service);
	}

}
