/*
 * When run, records one sample with the service from the five values given at construction.
 */
package com.elravia.coolify.service;

final class CoolingLogTask implements Runnable {
	private int tempFrom;
	private int tempTo;
	private int plugType;
	private int status;
	private int health;
	
	/**
	 * The service the sample is recorded on; it is package-visible and never reassigned.
	 */
	final CoolifyService service;
	
	public CoolingLogTask(CoolifyService service, int tempFrom,int tempTo,int plugType,int status,int health) {
		this.service = service;
		this.tempFrom = tempFrom;
		this.tempTo = tempTo;
		this.plugType = plugType;
		this.status = status;
		this.health = health;
	}

	@Override
	public void run() {
		// Values are captured at construction, so later broadcasts do not change a pending sample;
		// order matches recordSample.
		service.recordSample(tempFrom,tempTo,plugType,status,health);
	}
	
}
