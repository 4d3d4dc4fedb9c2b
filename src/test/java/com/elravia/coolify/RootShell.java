/*
 * Test support for code that reaches the root shell: setUp checks that the fake /sys trees are
 * mounted and then gives each test clean control state, and tearDown closes the shell. setUp swaps
 * in a new ControlManager, clears the status view, and empties the dispatcher's private listener
 * lists through reflection, so objects from earlier tests get no events. tearDown reads the
 * manager's private running flag and keeps calling disconnect until the flag drops.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertTrue;

import com.elravia.coolify.control.ControlDispatcher;
import com.elravia.coolify.control.ControlManager;
import com.elravia.coolify.control.RootController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * For tests that reach the root shell: the cooling steps write read_ahead_kb, so they run only in
 * stubs/device.sh's namespace; each test gets a fresh ControlManager and ends its shell.
 */
public final class RootShell {

	/** Fails unless the fake trees are mounted; gives the app a fresh ControlManager. */
	public static void setUp() throws Exception {
		checkSandbox();
		// This must come after checkSandbox, so the new manager is only installed once the fake
		// mounts are confirmed.
		CoolifyApplication.app.setControlManager(new ControlManager());
		RootController.getInstance().setStatusView(null);
		for (String name : new String[] {"stateListeners", "callbacks"}) {
			((List<?>) field(ControlDispatcher.class, name).get(ControlDispatcher.getInstance())).clear();
		}
	}

	/** Fails unless stubs/device.sh's fake /sys trees are mounted (before anything writes there). */
	public static void checkSandbox() throws Exception {
		// Each mountinfo line names its mount point between spaces, so the space-padded strings
		// match those exact paths and not longer paths that start with them.
		String mounts = new String(Files.readAllBytes(Paths.get("/proc/self/mountinfo")));
		assertTrue("run inside stubs/device.sh", mounts.contains(" /sys/devices/virtual/bdi ")
				&& mounts.contains(" /sys/class/power_supply "));
	}

	/** Ends the app's root shell and waits until its reader has finished. */
	public static void tearDown() throws Exception {
		ControlManager manager = CoolifyApplication.app.getControlManager();
		Field running = field(ControlManager.class, "running");
		// The loop calls disconnect again every 50 ms until the flag is false, for at most 10 s. A
		// timeout returns quietly instead of failing.
		long end = System.currentTimeMillis() + 10000;
		while ((Boolean) running.get(manager) && System.currentTimeMillis() < end) {
			manager.disconnect();
			Thread.sleep(50);
		}
	}

	/**
	 * getDeclaredField finds only fields declared on type itself, not inherited ones, and throws
	 * NoSuchFieldException for a wrong name.
	 */
	public static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
