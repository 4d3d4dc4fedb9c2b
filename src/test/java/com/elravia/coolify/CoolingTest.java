/*
 * Runs one-click cooling end to end under Robolectric. The turn-on button shows the loading dialog
 * and starts CoolifyService. The test reports that service as running and creates it, then checks
 * the dialog's step texts, the read_ahead_kb files, and the chart and fan that replace the
 * one-click layout. Turning off stops the service. Frames are driven by hand through waitFrames
 * because the choreographer is paused.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elravia.coolify.gui.dialog.LoadingDialog;
import com.elravia.coolify.service.CoolifyService;
import com.elravia.coolify.util.CoolifyUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** One-click cooling from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CoolingTest {

	@Before
	public void setUp() throws Exception {
		// RootShell.setUp runs before the test and RootShell.tearDown after it, bracketing the
		// root shell the cooling steps use.
		RootShell.setUp();
		TestSupport.server();
		// the loading dialog's fades and the fan repeat forever: frames wait for the clock
		ShadowChoreographer.setPaused(true);
		// Every read-ahead file starts at 2048, so finding 128 later proves that cooling wrote it.
		for (File f : CoolifyUtils.listReadAheadFiles()) {
			Files.write(f.toPath(), "2048\n".getBytes());
		}
	}

	@After
	public void tearDown() throws Exception {
		// The paused flag is static, so it is cleared here to keep other tests from waiting on
		// frames.
		ShadowChoreographer.setPaused(false);
		RootShell.tearDown();
	}

	// Turn on -> root shell, service, named steps in the dialog, read_ahead_kb 128, fan and chart; turn off stops it
	@Test
	public void turnOnCoolsAndTurnOffStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CoolifyActivity activity = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		activity.findViewById(R.id.turnonButton).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		List<String> texts = new ArrayList<>();
		((TextView) loading.findViewById(R.id.loadingText)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				texts.add(s.toString());
			}
			public void afterTextChanged(Editable s) { }
		});
		waitFrames(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(CoolifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The test makes ActivityManager report a started service in the app's process, so the app
		// sees cooling as running.
		RunningServiceInfo running = new RunningServiceInfo();
		running.process = app.getPackageName();
		running.started = true;
		shadowOf(manager).setServices(Collections.singletonList(running));
		// Robolectric does not create a started service by itself, so the test creates it here to
		// run its onCreate.
		Robolectric.buildService(CoolifyService.class).create();
		waitFrames(() -> !loading.isShowing());
		// The dialog names two cooling steps and then the init text before it closes.
		assertEquals(Arrays.asList("Cooling(1)", "Cooling(2)", app.getString(R.string.init)), texts);
		for (File f : CoolifyUtils.listReadAheadFiles()) {
			// The file path is the failure message, so a mismatch names the file that was not
			// rewritten.
			assertEquals(f.getPath(), "128", new String(Files.readAllBytes(f.toPath())).trim());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chartLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.oneclickLayout).getVisibility());
		assertNotNull(activity.findViewById(R.id.fanImage).getAnimation());

		// The running-service list is emptied before turning off, so the service no longer reads
		// as running.
		shadowOf(manager).setServices(Collections.emptyList());
		activity.findViewById(R.id.turnOffToggle).performClick();
		assertEquals(CoolifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.chartLayout).getVisibility());
	}

	/** TestSupport.waitFor, letting one frame pass each round (a drawn frame lifts the sync barrier). */
	private static void waitFrames(Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(() -> {
			// Each round advances the main looper's clock by 16 ms, one frame at 60 Hz, before
			// testing the condition.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return condition.call();
		}, 10);
	}
}
