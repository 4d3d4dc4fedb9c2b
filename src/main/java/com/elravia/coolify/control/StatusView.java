package com.elravia.coolify.control;

/**
 * The status view held by {@link RootController}: the screen's loading dialog.
 */
public interface StatusView {
	/** Shows a cooling step. */
	void showStatus(String message);

	/** The cooling is done. */
	void clearStatus();
}
