package com.elravia.coolify.control;

/**
 * The screen's answer from {@link ControlManager#start()}.
 */
public interface ControlListener {
	/** The root shell answered: granted or refused. */
	void onRootResult(boolean granted);

	/** su could not be started. */
	void onRootFailed();
}
