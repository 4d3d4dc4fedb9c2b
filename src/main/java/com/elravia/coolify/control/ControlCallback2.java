package com.elravia.coolify.control;

/**
 * The status view held by {@link RootController}: the screen's loading dialog.
 */
public interface ControlCallback2 {
	/** Shows a cooling step. */
	void onStatusMessage(String message);

	/** The cooling is done. */
	void uploadErrorLogs();
}
