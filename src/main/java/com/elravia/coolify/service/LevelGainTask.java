/*
 * When run, reports one level change, from fromLevel to toLevel, through the service's static
 * recordLevelGain.
 */
package com.elravia.coolify.service;

final class LevelGainTask implements Runnable {
	private int fromLevel;
	private int toLevel;
	
	final CoolifyService service;
	
	public LevelGainTask(CoolifyService service,int fromLevel,int toLevel) {
		this.service = service;
		this.fromLevel = fromLevel;
		this.toLevel = toLevel;
	}

	@Override
	public void run() {
		// Both levels are fixed at construction and passed unchanged.
		CoolifyService.recordLevelGain(service, fromLevel,toLevel);
	}

}
