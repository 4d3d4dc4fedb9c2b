/*
 * Runs once, on a max-priority thread, after the first control state change. It rebuilds the
 * shared service map from the running services. When this package's process is absent, it starts
 * the service through the control manager if the device is rooted, or shows the root failure toast
 * otherwise.
 */
package com.elravia.coolify.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.widget.Toast;

import com.common.util.RootChecker;
import com.elravia.base.ui.BestToast;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;

import java.util.List;

/**
 * 开机执行
 *
 */
final class ServiceScanTask implements Runnable {
	final CoolifyBootReceiver bootReceiver;
	
	ServiceScanTask(CoolifyBootReceiver bootReceiver) {
		this.bootReceiver = bootReceiver;
	}
	
	@Override
	public void run() {
		try {
			if(bootReceiver.context != null) {
				CoolifyApplication.mServiceMap.clear();
				ActivityManager activityManager = (ActivityManager)bootReceiver.context.getSystemService(Context.ACTIVITY_SERVICE);
				// At most 999 entries are returned; a null list is treated as empty.
				List<RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(999);
				int size = runningServiceInfoList!=null?runningServiceInfoList.size():0;
				RunningServiceInfo serviceInfo;
				for(int i = 0;i<size;i++) {
					serviceInfo = runningServiceInfoList.get(i);
					// Only services that were started or have a client label count, and those in
					// persistent processes are skipped; the process name is stored as both key and
					// value, so duplicates collapse.
					if((serviceInfo.started||serviceInfo.clientLabel!=0)
							&&(serviceInfo.flags&RunningServiceInfo.FLAG_PERSISTENT_PROCESS)==0) {
						if(!CoolifyApplication.mServiceMap.containsKey(serviceInfo.process)) {
							CoolifyApplication.mServiceMap.put(serviceInfo.process, serviceInfo.process);
						}
					}
				}
				// 本应用的服务未运行时启动服务
				boolean exists = CoolifyApplication.mServiceMap.containsKey(bootReceiver.context.getPackageName());
				if(!exists) {
					if(RootChecker.isRooted()) {
						CoolifyApplication.app.getControlManager().startService();
					} else {
						BestToast.makeText(bootReceiver.context, R.string.root_fails, Toast.LENGTH_SHORT);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
