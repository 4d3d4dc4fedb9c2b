/*
 * One shared slot for the current StatusTracker: anyone can store it, but only this package can
 * read it back.
 */
package com.elravia.coolify.control;

/**
 * Holds the service's cooling steps, so {@link ControlManager} can advance them.
 */
public final class ControlRegistry {
	private static final ControlRegistry instance = new ControlRegistry();

	private StatusTracker statusTracker;

	public static ControlRegistry getInstance() {
		return instance;
	}

	public void setStatusTracker(StatusTracker statusTracker) {
		this.statusTracker = statusTracker;
	}

	StatusTracker getStatusTracker() {
		return statusTracker;
	}
}
