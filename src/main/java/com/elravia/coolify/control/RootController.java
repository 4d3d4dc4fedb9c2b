/*
 * A process-wide holder for the current StatusView; the field is volatile so a view set on one
 * thread is seen on others, and it is null until set.
 */
package com.elravia.coolify.control;

/**
 * Holds the screen that shows the cooling steps.
 */
public final class RootController {
	private static final RootController instance = new RootController();

	private volatile StatusView statusView;

	public static RootController getInstance() {
		return instance;
	}

	public void setStatusView(StatusView statusView) {
		this.statusView = statusView;
	}

	public StatusView getStatusView() {
		return statusView;
	}
}
