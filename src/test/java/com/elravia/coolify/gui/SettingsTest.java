package com.elravia.coolify.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.elravia.coolify.CoolifyActivity;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;
import com.elravia.coolify.TestSupport;
import com.elravia.coolify.model.Slider;
import com.elravia.coolify.service.CoolifyService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vendorserver.VendorServer;

/** Settings toggles, the result to the main screen, and the promotion slider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private VendorServer server;

	// A slider fetch is due only where a test asks for it; a fresh Volley queue, since one whose
	// answer was lost when an earlier test ended keeps later requests to that URL waiting.
	@Before
	public void reset() throws Exception {
		server = TestSupport.server();
		// A reload time of now means no slider fetch is due when settings opens. Only the slider
		// tests clear or backdate it.
		prefs.edit().putLong("isReloadtime", System.currentTimeMillis()).commit();
		// The shared queue is stopped and the static queue and image loader are nulled, so the
		// next use builds fresh ones.
		if (CoolifyApplication.mRequestQueue != null) {
			CoolifyApplication.mRequestQueue.stop();
		}
		CoolifyApplication.mRequestQueue = null;
		CoolifyApplication.mImageLoader = null;
	}

	// Main screen -> settings, a changed toggle is saved and RESULT_OK makes the main screen
	// rebroadcast the temperature.
	@Test
	public void changedSettingReachesMainScreen() {
		CoolifyActivity main = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		// Starting for result records the intent with request 100. Building SettingsActivity from
		// that recorded intent lets the result be delivered back with receiveResult.
		main.startActivityForResult(new Intent(main, SettingsActivity.class), 100); // as menu -> settings
		Intent request = shadowOf(main).getNextStartedActivity();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
		// Flipping Fahrenheit and pressing back must save the setting and finish with RESULT_OK.
		s.findViewById(R.id.fahrenheitLayout).performClick();
		s.findViewById(R.id.backImage).performClick();
		assertTrue(prefs.getBoolean("isFahrenheit", false));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The recorded broadcasts are cleared so index 0 below is the one the main screen sends on
		// receiving the result.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.coolifymainuiupdate", update.getAction());
		assertEquals(352, update.getIntExtra("temperature", 0));
	}

	// Each row and toggle flips and saves its preference; the status-bar switch is saved in
	// coolify_temp_preferences and broadcast; undoing a change gives RESULT_CANCELED.
	@Test
	public void eachToggleSavesItsPreference() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		int[] rows = {R.id.bootLayout, R.id.logsLayout, R.id.notificatonLayout, R.id.notificationTempLayout,
				R.id.bootToggle, R.id.fahrenheitToggle, R.id.fahrenheitLayout};
		// Each key matches the view at the same index, and the value it must hold after the click.
		// A layout and its toggle share a key: bootLayout turns isBoot on and bootToggle turns it
		// off again, and the Fahrenheit pair turns it on and then off.
		String[] keys = {"isBoot", "isLogs", "isNotification", "isNotificationTemp", "isBoot", "isFahrenheit", "isFahrenheit"};
		boolean[] expected = {true, false, false, true, false, true, false};
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			// The default is the opposite of the expected value, so a key that was never written
			// fails.
			assertEquals(keys[i], expected[i], prefs.getBoolean(keys[i], !expected[i]));
		}
		// The last toggle clicks broadcast the notification update action.
		assertEquals("com.elravia.coolify.action.update_notification", lastBroadcast().getAction());
		// The status-bar switch writes to the separate coolify_temp_preferences file. It
		// broadcasts its own action, with the new value as an extra.
		s.findViewById(R.id.xposedToggle).performClick();
		assertFalse(app.getSharedPreferences("coolify_temp_preferences", 0).getBoolean("xposedturnon", true));
		Intent xposed = lastBroadcast();
		assertEquals("coolify-statusbar-settings-update", xposed.getAction());
		assertFalse(xposed.getBooleanExtra("xposedturnon", true));
		// After this sequence of clicks, back is expected to finish with RESULT_CANCELED.
		s.findViewById(R.id.backImage).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}

	// Immersive mode finishes settings with the "immersive" result; the main screen restarts itself.
	@Test
	public void immersiveRestartsMainScreen() {
		CoolifyActivity main = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		main.startActivityForResult(new Intent(main, SettingsActivity.class), 100); // as menu -> settings
		Intent request = shadowOf(main).getNextStartedActivity();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
		// The immersive toggle finishes settings at once with the "immersive" action. Delivering
		// that result makes the main screen finish and start a new CoolifyService-free instance of
		// itself.
		s.findViewById(R.id.immersiveToggle).performClick();
		assertFalse(prefs.getBoolean("isImmersiveMode", true));
		assertTrue(s.isFinishing());
		assertEquals("immersive", shadowOf(s).getResultIntent().getAction());
		shadowOf(main).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(main.isFinishing());
		assertEquals(CoolifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// No-background mode stops the running cooling service (it runs in the app's process).
	@Test
	public void noBackgroundStopsRunningService() {
		// A started CoolifyService in the app's own process is faked in the shadow
		// ActivityManager, so settings finds it running.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, CoolifyService.class);
		info.process = app.getPackageName();
		info.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.noServiceLayout).performClick();
		assertTrue(prefs.getBoolean("isNoService", false));
		// getNextStoppedService reveals the stopService call that the no-background click made.
		assertEquals(CoolifyService.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.set_as_no_background_mode), ShadowToast.getTextOfLatestToast());
	}

	// The slider: the server's promotions are shown and cached, and a tap opens the link.
	@Test
	public void sliderShowsServerPromotions() throws Exception {
		// Removing the reload time makes a slider fetch due when settings opens.
		prefs.edit().remove("isReloadtime").commit();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ViewGroup slider = (ViewGroup) s.findViewById(R.id.slider);
		// The fetch and image loads run off the main thread, so the wait allows up to 25 s for two
		// promotions to render.
		TestSupport.waitFor(() -> slider.getChildCount() == 2, 25);
		assertTrue(slider.isShown());
		// The fetched list was also written to the sliders.spread cache.
		assertEquals(2, SettingsActivity.loadSliders("sliders.spread", app).size());
		slider.getChildAt(0).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping the first child opens its link with ACTION_VIEW from the application context.
		assertEquals("http://www.sliders.example/one", open.getDataString());
	}

	// Daily refresh: a fetch less than a day old is not repeated; an older one that fails keeps
	// the cached list and stores the try.
	@Test
	public void sliderRefreshesDailyAndKeepsCacheOnFailure() throws Exception {
		// One cached entry, with the reload time set to now by reset(). The first open must show
		// the cache and request nothing.
		SettingsActivity.saveSliders(Arrays.asList(new Slider("http://x/a.png", "http://x/a")), "sliders.spread", app);
		int before = server.requests().size();
		ViewGroup slider = (ViewGroup) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.slider);
		TestSupport.waitFor(() -> slider.getChildCount() == 1, 15);
		assertFalse(server.requests().subList(before, server.requests().size()).toString().contains("sliders.php"));
		// Deleting the server file makes the fetch fail. Backdating two days makes one due.
		TestSupport.serverFile("api/sliders.php").delete();
		long old = System.currentTimeMillis() - 2 * 86400000L;
		prefs.edit().putLong("isReloadtime", old).commit();
		ViewGroup slider2 = (ViewGroup) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.slider);
		TestSupport.waitFor(() -> slider2.getChildCount() == 1, 25);
		assertTrue(server.requests().subList(before, server.requests().size()).toString().contains("POST /api/sliders.php"));
		// After the failed attempt the reload time is still renewed, and the single cached entry
		// is still shown.
		assertTrue(prefs.getLong("isReloadtime", old) > old);
	}

	// Slider cache: a saved list loads back without duplicates; a broken file loads empty and is deleted.
	@Test
	public void sliderCacheSaveAndLoad() throws Exception {
		Slider a = new Slider("http://x/a.png", "http://x/a");
		// Saving a, b, a loads back as a, b, in first-seen order.
		SettingsActivity.saveSliders(Arrays.asList(a, new Slider("http://x/b.png", "http://x/b"), a), "c.spread", app);
		assertEquals(Arrays.asList(a, new Slider("http://x/b.png", "http://x/b")), SettingsActivity.loadSliders("c.spread", app));
		File file = new File(app.getFilesDir(), "c.spread");
		// Content that does not parse as a cache loads as an empty list, and the file is deleted.
		Files.write(file.toPath(), "broken".getBytes());
		assertTrue(SettingsActivity.loadSliders("c.spread", app).isEmpty());
		assertFalse(file.exists());
	}

	private Intent lastBroadcast() {
		// The broadcasts are kept in send order, so the last element is the newest.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
