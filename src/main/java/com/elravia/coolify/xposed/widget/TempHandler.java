/*
 * Runs the network-speed loop. Each message 1 samples total received bytes, stores the rate and
 * the new baseline on the owner, shows the rate and schedules the next run one second later.
 */
package com.elravia.coolify.xposed.widget;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class TempHandler extends Handler {
	
	final BatteryTemp owner;
	
	TempHandler(BatteryTemp bt) {
		owner = bt;
	}
	
	@Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            // Bytes times 1000 over elapsed milliseconds gives bytes per second, for example 3000
            // bytes over 2000 ms is 1500.
            long now = SystemClock.elapsedRealtime();
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            // at least 1 ms, so a sample taken right after the previous one does not divide by zero
            owner.transferRate = (totalRxBytes - owner.lastRxBytes) * 1000 / Math.max(now - owner.lastSampleTime, 1L);
            owner.lastRxBytes = totalRxBytes;
            owner.lastSampleTime = now;
            
            owner.showTransferRate(owner.transferRate);
            
            owner.scheduleRefresh();
            break;
        }
    }
}
