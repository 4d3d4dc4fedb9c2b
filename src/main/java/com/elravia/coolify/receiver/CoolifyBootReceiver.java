/*
 * Starts a boot chain when the boot-completed broadcast arrives: a thread checks the isBoot
 * preference, the handler registers this receiver for control events and starts control, and the
 * first state change scans running services. The package-private fields are shared with those
 * helper classes.
 */
package com.elravia.coolify.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.elravia.base.ui.BestToast;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;
import com.elravia.coolify.control.ControlCallback;
import com.elravia.coolify.control.ControlStateListener;
import com.elravia.coolify.service.CoolifyService;

/**
 * 接收开机广播；开启了开机启动时检查服务是否在运行，未运行则启动服务。
 */
public class CoolifyBootReceiver extends BroadcastReceiver implements ControlCallback,ControlStateListener{

	private Thread worker;
	/**
	 * Static, so the service scan runs at most once per process even if several receiver instances
	 * get state changes.
	 */
	private static boolean bootHandled = false;
	Context context;
	CoolifyApplication application;
	SharedPreferences prefs;
	/**
	 * The no-argument Handler uses the constructing thread's looper, so BootHandler's work runs
	 * there and not on the checker thread.
	 */
	Handler handler = new BootHandler(this);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			intent.setAction("");
			Thread thread = new Thread(new BootPrefChecker(this));
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
	}

	@Override
	public final void onStateChanged() {
		if(!bootHandled) {
			bootHandled = true;
			worker = new Thread(new ServiceScanTask(this));
			worker.setPriority(Thread.MAX_PRIORITY);
			worker.start();
		}
	}

	@Override
	public final void onRootResult(boolean success,boolean generatedByService) {
		if(!success && context!=null) {
			// 启动失败时30秒后重新启动服务
			Intent startup = new Intent(context, CoolifyService.class);
			// The request code is the current time truncated to int, so each failure gets its own
			// pending intent; the alarm fires 30000 ms after the present elapsed time and wakes
			// the device.
			PendingIntent pending = PendingIntent.getService(context, (int)System.currentTimeMillis(), startup, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000, pending);
		}
	}
	
	@Override
	public final void onDisconnect() {
		
	}

	@Override
	public final void onRootFailed() {
		if(context!=null) {
			BestToast.makeText(context, R.string.root_fails, Toast.LENGTH_SHORT);
		}
	}
}
