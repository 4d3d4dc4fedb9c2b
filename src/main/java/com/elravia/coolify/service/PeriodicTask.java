/*
 * Runnable that calls CoolifyService.postBatteryState with the stored service each time it runs.
 */
package com.elravia.coolify.service;

final class PeriodicTask implements Runnable {
	final CoolifyService service;

	PeriodicTask(CoolifyService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		CoolifyService.postBatteryState(service);
	}

}
