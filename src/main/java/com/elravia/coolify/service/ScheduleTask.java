/*
 * Each run hands updateRunnable to the service executor and queues pollRunnable on the service
 * handler 10 seconds later.
 */
package com.elravia.coolify.service;

final class ScheduleTask implements Runnable {
	final CoolifyService service;
		
	ScheduleTask(CoolifyService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.executor.submit(service.updateRunnable);
		service.handler.postDelayed(service.pollRunnable, 10000L);
	}
}
