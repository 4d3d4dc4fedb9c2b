/*
 * Handles message 1, which BootPrefChecker sends once the isBoot preference is on: it registers
 * the boot receiver with ControlDispatcher as state listener and callback, makes sure the
 * application has a ControlManager, and starts it.
 */
package com.elravia.coolify.receiver;

import android.os.Handler;
import android.os.Message;

import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.control.ControlDispatcher;
import com.elravia.coolify.control.ControlManager;

/**
 * 注册回调并启动控制
 */
final class BootHandler extends Handler {
	final CoolifyBootReceiver bootReceiver;
	
	BootHandler(CoolifyBootReceiver bootReceiver) {
		this.bootReceiver = bootReceiver;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			// Without a context from onReceive there is no application to reach, so the message is
			// dropped.
			if(bootReceiver.context!=null) {
				ControlDispatcher.getInstance().addStateListener(bootReceiver);
				ControlDispatcher.getInstance().addCallback(bootReceiver);
				bootReceiver.application = (CoolifyApplication)bootReceiver.context.getApplicationContext();
				if(bootReceiver.application.getControlManager()==null) {
					bootReceiver.application.setControlManager(new ControlManager());
				}
				bootReceiver.application.getControlManager().start(true);
			}
			break;
		default:
			break;
		}
	}

}
