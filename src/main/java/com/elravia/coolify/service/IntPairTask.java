package com.elravia.coolify.service;

final class IntPairTask implements Runnable {
	private int mApIndex;
	private int mApMinIndex;
	
	final CoolifyService service;
	
	public IntPairTask(CoolifyService service,int mApIndex,int mApMinIndex) {
		this.service = service;
		this.mApIndex = mApIndex;
		this.mApMinIndex = mApMinIndex;
	}

	@Override
	public void run() {
		// Both indices are fixed at construction and passed unchanged.
		CoolifyService.recordLevelGain(service, mApIndex,mApMinIndex);
	}

}
