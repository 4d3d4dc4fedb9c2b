package com.elravia.coolify.service;

final class FiveValueTask implements Runnable {
	private int temperature;
	private int plugged;
	private int status;
	private int health;
	private int level;
	
	final CoolifyService service;
	
	public FiveValueTask(CoolifyService service, int temperature,int plugged,int status,int health,int level) {
		this.service = service;
		this.temperature = temperature;
		this.plugged = plugged;
		this.status = status;
		this.health = health;
		this.level = level;
	}

	@Override
	public void run() {
		// Values are captured at construction, so later broadcasts do not change a pending sample;
		// order matches recordSample.
		service.recordSample(temperature,plugged,status,health,level);
	}
	
}
