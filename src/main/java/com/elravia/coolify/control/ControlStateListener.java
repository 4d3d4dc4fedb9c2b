/*
 * ControlManager posts these callbacks on the main looper.
 */
package com.elravia.coolify.control;

/**
 * Told when the root shell is ready or has finished a command, and when it ends.
 */
public interface ControlStateListener {
	void onStateChanged();

	void onDisconnect();
}
