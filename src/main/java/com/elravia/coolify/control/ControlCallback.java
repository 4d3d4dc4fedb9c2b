package com.elravia.coolify.control;

/**
 * The service's (and the boot receiver's) answer from {@link ControlManager#start(boolean)}.
 */
public interface ControlCallback {
	/** The root shell answered; fromService is the argument given to start. */
	void onRootResult(boolean success, boolean fromService);

	/** su could not be started. */
	void onRootFailed();
}
