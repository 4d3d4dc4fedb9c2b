/*
 * A single process-wide instance implements both listener interfaces and forwards each event it
 * receives to every registered listener, in registration order.
 */
package com.elravia.coolify.control;

import java.util.ArrayList;
import java.util.List;

/**
 * The boot path's listeners: {@link ControlManager} tells them the same events as its own
 * listeners. Used on the main looper only.
 */
public final class ControlDispatcher implements ControlCallback, ControlStateListener {
	private static final ControlDispatcher instance = new ControlDispatcher();

	/**
	 * Listeners are only ever added, and a listener added twice is called twice per event.
	 */
	private final List<ControlStateListener> stateListeners = new ArrayList<ControlStateListener>();
	private final List<ControlCallback> callbacks = new ArrayList<ControlCallback>();

	public static ControlDispatcher getInstance() {
		return instance;
	}

	public void addStateListener(ControlStateListener listener) {
		stateListeners.add(listener);
	}

	public void addCallback(ControlCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public void onRootResult(boolean success, boolean fromService) {
		// A listener must not register another listener from inside a callback, because the
		// for-each loop would then throw ConcurrentModificationException.
		for (ControlCallback c : callbacks) {
			c.onRootResult(success, fromService);
		}
	}

	@Override
	public void onRootFailed() {
		for (ControlCallback c : callbacks) {
			c.onRootFailed();
		}
	}

	@Override
	public void onStateChanged() {
		for (ControlStateListener l : stateListeners) {
			l.onStateChanged();
		}
	}

	@Override
	public void onDisconnect() {
		for (ControlStateListener l : stateListeners) {
			l.onDisconnect();
		}
	}
}
