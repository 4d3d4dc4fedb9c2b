package com.elravia.coolify.control;

/**
 * Holds the screen that shows the cooling steps.
 */
public final class RootController {
	private static final RootController instance = new RootController();

	private volatile ControlCallback2 listener;

	public static RootController getInstance() {
		return instance;
	}

	public void setListener(ControlCallback2 listener) {
		this.listener = listener;
	}

	public ControlCallback2 getListener() {
		return listener;
	}
}
