/*
 * Checks the boot receiver under Robolectric. BOOT_COMPLETED with the isBoot setting should get
 * root through the test RootShell and then start CoolifyService. ServiceScanTask should start the
 * service only when no matching service runs, and a failed root result should schedule a retry
 * alarm. RootShell.setUp and tearDown wrap every test, and the receiver's static bootHandled flag
 * is cleared first so no earlier boot carries into the next test.
 */
package com.elravia.coolify.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.RootShell;
import com.elravia.coolify.TestSupport;
import com.elravia.coolify.service.CoolifyService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Start at boot. */
@RunWith(RobolectricTestRunner.class)
public class CoolifyBootReceiverTest {
	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		RootShell.setUp();
		// bootHandled is a private static field, so it is reached through reflection with a null
		// instance.
		RootShell.field(CoolifyBootReceiver.class, "bootHandled").set(null, false);
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		RootShell.tearDown();
	}

	// BOOT_COMPLETED with isBoot on starts the root shell, then the service that is not running
	@Test
	public void bootStartsRootShellThenService() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isBoot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The service starts only after the root shell answers on another thread, so the test
		// polls for it.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 10);
		assertTrue(CoolifyApplication.app.getControlManager().isRootGranted());
		assertEquals(CoolifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A successful start leaves no retry alarm behind.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	// ServiceScanTask: the service starts unless a started, non-persistent service runs in the package's process
	@Test
	public void scanStartsServiceUnlessRunning() {
		CoolifyBootReceiver receiver = new CoolifyBootReceiver();
		// ServiceScanTask reads context from the receiver, so it is set by hand instead of going
		// through onReceive.
		receiver.context = app;
		RunningServiceInfo info = new RunningServiceInfo();
		// The one fake running service is placed in the app's own process, which is the process
		// the scan is described as checking.
		info.process = app.getPackageName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// Each row holds the started flag, the persistent flag, and whether the service should
		// start. For example, the third row, a started non-persistent service, blocks the start.
		boolean[][] cases = {{false, false, true}, {true, true, true}, {true, false, false}}; // started, persistent, starts
		for (boolean[] c : cases) {
			info.started = c[0];
			info.flags = c[1] ? RunningServiceInfo.FLAG_PERSISTENT_PROCESS : 0;
			new ServiceScanTask(receiver).run();
			// getNextStartedService also removes the intent it returns, so each case sees only its
			// own start.
			assertEquals(c[2], shadowOf(app).getNextStartedService() != null);
		}
	}

	// onRootResult(success, fromService): only a failed start sets the service's retry 30 s later
	@Test
	public void failedStartRetriesIn30s() {
		CoolifyBootReceiver receiver = new CoolifyBootReceiver();
		receiver.context = app;
		// Arguments are success, then fromService. A success schedules nothing, and the later call
		// is a failure coming from the service.
		receiver.onRootResult(true, false);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		receiver.onRootResult(false, true);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// Robolectric's clock stands still, so elapsedRealtime() here equals the value the
		// receiver read, and the trigger is exactly 30000 ms later.
		assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
		assertEquals(CoolifyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
