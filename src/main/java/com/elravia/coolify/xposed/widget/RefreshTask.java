/*
 * Posted by scheduleRefresh; each run asks TempHandler for one speed sample.
 */
package com.elravia.coolify.xposed.widget;

final class RefreshTask implements Runnable {
	
	final BatteryTemp owner;
	
	RefreshTask(BatteryTemp bt) {
		owner = bt;
	}
	
	@Override
	public final void run() {
		owner.handler.sendEmptyMessage(1);
	}
}
