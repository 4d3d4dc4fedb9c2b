/*
 * Checks CoolifyExec's native reads against the fake battery files. It covers the level, the
 * health text, and the plug type derived from the ac and usb online files.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native reads behind the main screen, the cooling service and the status-bar widget: CoolifyExec on the fake battery tree. */
@RunWith(RobolectricTestRunner.class)
public class CoolifyExecTest {

	// Native reads: level 76, the health text "Good"; plug 0 when offline, USB 2, AC 1 (AC wins)
	@Test
	public void readsBatteryFiles() throws Exception {
		// This runs first, so the native reads below see the fake tree.
		RootShell.checkSandbox();
		CoolifyExec exec = new CoolifyExec();
		assertEquals(76, exec.getLastLevel());
		exec.coolifyHealth();
		assertEquals("Good", exec.getCoolify());
		// With both supplies offline the plug type is 0.
		assertEquals(0, exec.getLastPlugType());
		Path ac = Paths.get("/sys/class/power_supply/ac/online");
		Path usb = Paths.get("/sys/class/power_supply/usb/online");
		try {
			Files.write(usb, "1\n".getBytes());
			// With only USB online the result is BATTERY_PLUGGED_USB (2). Once AC is online too it
			// is BATTERY_PLUGGED_AC (1), even though USB is still on.
			assertEquals(BatteryManager.BATTERY_PLUGGED_USB, exec.getLastPlugType());
			Files.write(ac, "1\n".getBytes());
			assertEquals(BatteryManager.BATTERY_PLUGGED_AC, exec.getLastPlugType());
		} finally {
			// Both files are reset to offline even on failure, so other tests read a plug type of
			// 0.
			Files.write(ac, "0\n".getBytes());
			Files.write(usb, "0\n".getBytes());
		}
	}
}
