/*
 * Tests CoolifyService under Robolectric: the ongoing notification and its texts, the history rows
 * written to the coolify table, the throttle on notification refreshes, and the per-degree status
 * icon. Most tests start the service, swap its executor for a single thread, and call the static
 * handleBatteryChange directly. After each call they wait on an empty task so the row is written
 * before the next reading, and rows() then reads the table back in insert order. Temperatures are
 * in tenths of a degree, and because the AppConfig flags are static and changed by tests, tearDown
 * resets them.
 */
package com.elravia.coolify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravia.coolify.AppConfig;
import com.elravia.coolify.R;
import com.elravia.coolify.RootShell;
import com.elravia.coolify.TestSupport;
import com.elravia.coolify.history.HistoryStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cooling service's notification and history. */
@RunWith(RobolectricTestRunner.class)
public class CoolifyServiceTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		RootShell.setUp();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		RootShell.tearDown();
		// These static flags outlive the test, so they are put back to the values the other tests
		// start from.
		AppConfig.isLogs = AppConfig.isNotification = true;
		AppConfig.isFahrenheit = AppConfig.isNotificationTemp = AppConfig.isNoService = false;
	}

	// Notification shows and follows the broadcasts; a drop and a gain are logged, the gain notified
	@Test
	public void notificationFollowsBatteryAndHistoryLogs() throws Exception {
		CoolifyService service = start();
		// The first poll reads 352 tenths, shown as 35.2 with the unit text and then the health
		// text.
		assertEquals("35.2" + app.getString(R.string.battery_temperature_units) + " Battery health: good", shown());
		service.lastChangeTime = 0; // running for a while: the first change refreshes at once
		// 352 down to 300 is a 52-tenth drop and gives the first history row.
		app.sendBroadcast(battery(300, 76));
		TestSupport.waitFor(() -> rows().size() == 1 && shown().startsWith("30.0"), 10);
		app.sendBroadcast(battery(290, 80)); // a drop and a gain at once: both rows are written
		TestSupport.waitFor(() -> rows().size() == 3 && shadowOf(notifications).getNotification(R.string.coolify_cooling_engine) != null, 10);
		// A set is compared because the drop and gain rows from one broadcast may be written in
		// either order. Gain rows carry the levels in the temperature columns, with status 10000
		// and -1 for plug type and health.
		assertEquals(new HashSet<>(Arrays.asList("352,300,3,0,2", "300,290,3,0,2", "76,80,10000,-1,-1")), new HashSet<>(rows()));
		Notification gain = shadowOf(notifications).getNotification(R.string.coolify_cooling_engine);
		assertEquals("76% \u2191 80% Battery life increased", gain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		AppConfig.isNotificationTemp = true;
		// This broadcast rebuilds the notification under the new isNotificationTemp flag, and the
		// 290-tenth reading picks temp_29.
		app.sendBroadcast(new Intent("com.elravia.coolify.action.update_notification"));
		TestSupport.waitFor(() -> shown().startsWith("29.0") && foreground().getSmallIcon().getResId() == R.drawable.temp_29, 10);
	}

	// In no-background mode the service runs the cooling steps, records its -1 mark and stops
	@Test
	public void noBackgroundModeRecordsMarkAndStops() throws Exception {
		// The service reads isNoService from the default preferences when it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isNoService", true).commit();
		CoolifyService service = Robolectric.buildService(CoolifyService.class).create().get();
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10);
		// The only row written is the all -1 mark.
		assertEquals(Arrays.asList("-1,-1,-1,-1,-1"), rows());
	}

	// handleBatteryChange/history rows: drops >= 5 tenths off AC/USB with logs on; gains only after discharging
	@Test
	public void batteryChangesLogDropsAndGains() throws Exception {
		// Notifications are turned off, so no refresh work mixes into these steps.
		CoolifyService s = quiet(start());
		AppConfig.isNotification = false;
		// The baseline reading is 400 tenths, plug 0, status 3, health 2, level 0.
		last(s, 400, 0, 3, 2, 0);
		change(s, 396, 0, 3, 2, 50); // drop 4, first level: nothing
		change(s, 391, 0, 3, 2, 50); // drop 5: logged
		change(s, 381, 1, 3, 2, 50); // on AC
		change(s, 371, 2, 3, 2, 50); // on USB
		change(s, 361, 0, 4, 3, 50); // logged with status 4, plug 0, health 3
		AppConfig.isLogs = false;
		// With logs off, even this 10-tenth drop writes nothing.
		change(s, 351, 0, 4, 3, 50);
		AppConfig.isLogs = true;
		change(s, 351, 0, 3, 3, 60); // level up, but the last reading was not discharging
		change(s, 350, 0, 3, 3, 70); // level up after discharging: gain
		change(s, 350, 0, 3, 3, 80); // a level change alone is not seen: the next gain counts from 70
		// The temperature changed, so this reading counts, and 75 against the last counted level
		// of 70 is a gain.
		change(s, 349, 0, 3, 3, 75);
		change(s, 348, 0, 3, 3, 72); // level down
		// Drop rows are listed first, then the gains. The readings on AC and USB wrote nothing,
		// yet the 361 row still starts from the USB reading of 371.
		assertEquals(Arrays.asList("396,391,3,0,2", "371,361,4,0,3", "60,70,10000,-1,-1", "70,75,10000,-1,-1"), rows());
	}

	// handleBatteryChange throttle: refresh after 10 s, or 5 s with a drop >= 10 tenths; never with notifications off
	@Test
	public void throttledRefreshes() throws Exception {
		CoolifyService s = quiet(start());
		AtomicInteger refreshes = new AtomicInteger();
		// Counts refreshes in place of rebuilding the notification.
		s.refreshRunnable = refreshes::incrementAndGet;
		long now = System.currentTimeMillis();
		last(s, 400, 0, 3, 2, 50);
		// The first change of the test refreshes at once.
		change(s, 399, 0, 3, 2, 50);
		assertEquals(1, refreshes.get());
		// The refresh has just happened, so the 19-tenth drop from 399 to 380 inside 5 s is held
		// back.
		s.lastChangeTime = now;
		throttled(s, 380);
		assertEquals(1, refreshes.get());
		// The held-back change does not move lastChangeTime to an earlier time.
		assertTrue(s.lastChangeTime >= now);
		// Six seconds have passed and the drop from 380 to 370 is 10 tenths, so this change
		// refreshes.
		s.lastChangeTime = now - 6000;
		throttled(s, 370);
		assertEquals(2, refreshes.get());
		// Six seconds have passed but 370 to 361 is only 9 tenths, so there is no refresh.
		s.lastChangeTime = now - 6000;
		throttled(s, 361);
		assertEquals(2, refreshes.get());
		// After 11 s any change refreshes, here a 1-tenth rise.
		s.lastChangeTime = now - 11000;
		throttled(s, 362);
		assertEquals(3, refreshes.get());
		// With notifications off, the unthrottled call must not refresh either.
		AppConfig.isNotification = false;
		change(s, 363, 0, 3, 2, 50);
		assertEquals(3, refreshes.get());
	}

	// Notification icon per whole degree when isNotificationTemp (<=10 first, >=60 last, same index in °F)
	@Test
	public void notificationIconPerDegree() throws Exception {
		CoolifyService s = start();
		AppConfig.isNotificationTemp = true;
		// The icon index is the whole degree, temperature / 10, clamped to 10..60. So -50 and 109
		// give temp_10, 375 gives temp_37, 599 gives temp_59, and 720 gives temp_60.
		int[][] cases = {{-50, R.drawable.temp_10}, {109, R.drawable.temp_10}, {110, R.drawable.temp_11},
				{375, R.drawable.temp_37}, {599, R.drawable.temp_59}, {600, R.drawable.temp_60}, {720, R.drawable.temp_60}};
		for (int[] c : cases) {
			assertEquals("temperature " + c[0], c[1], icon(s, c[0]));
		}
		// Fahrenheit keeps the Celsius index but uses the _f set, so 650 clamps to 60.
		AppConfig.isFahrenheit = true;
		assertEquals(R.drawable.temp_37_f, icon(s, 375));
		assertEquals(R.drawable.temp_60_f, icon(s, 650));
		// Without isNotificationTemp the plain status icon is used.
		AppConfig.isNotificationTemp = false;
		assertEquals(R.drawable.icon_status, icon(s, 375));
	}

	/** Creates the service (its flags come from the default settings) and waits for its notification and first poll. */
	private CoolifyService start() throws Exception {
		CoolifyService s = Robolectric.buildService(CoolifyService.class).create().get();
		// The cast relies on the service's own executor being a ThreadPoolExecutor, which quiet
		// later replaces.
		TestSupport.waitFor(() -> foreground() != null && ((ThreadPoolExecutor) s.executor).getCompletedTaskCount() > 0, 10);
		return s;
	}

	/** Later tasks run on one thread, flushed after each change. */
	private static CoolifyService quiet(CoolifyService s) {
		// A single thread runs tasks in submit order, so the empty task submitted after a change
		// finishes only after that change's work.
		s.executor = Executors.newSingleThreadExecutor();
		return s;
	}

	/**
	 * Sets the previous reading that handleBatteryChange compares the next one against.
	 */
	private static void last(CoolifyService s, int temperature, int plug, int status, int health, int level) {
		s.lastTemperature = temperature;
		s.lastPlugType = plug;
		s.lastStatus = status;
		s.lastHealth = health;
		s.lastLevelPercent = level;
	}

	private static void change(CoolifyService s, int temperature, int plug, int status, int health, int level) throws Exception {
		// change passes false as the last argument and throttled passes true; only the throttled
		// calls are checked against timing.
		CoolifyService.handleBatteryChange(s, temperature, plug, status, health, level, false);
		// Blocks until the work this change queued has run.
		s.executor.submit(() -> { }).get();
	}

	private static void throttled(CoolifyService s, int temperature) throws Exception {
		// Plug, status, health and level stay fixed, so only the temperature drives the throttle.
		CoolifyService.handleBatteryChange(s, temperature, 0, 3, 2, 50, true);
		s.executor.submit(() -> { }).get();
	}

	private static int icon(CoolifyService s, int temperature) {
		s.lastTemperature = temperature;
		// Rebuilds the notification directly and reads the small icon resource it chose.
		CoolifyService.refreshNotification(s);
		return s.notification.getSmallIcon().getResId();
	}

	/**
	 * Builds a battery broadcast that is unplugged (0), discharging (3) and in good health (2).
	 * The scale of 100 makes the level a percent.
	 */
	private static Intent battery(int temperature, int level) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra("temperature", temperature);
		intent.putExtra("status", 3);
		intent.putExtra("health", 2);
		intent.putExtra("plugged", 0);
		intent.putExtra("level", level);
		intent.putExtra("scale", 100);
		return intent;
	}

	private Notification foreground() {
		// The ongoing notification is posted under the app_name id, while the gain notice uses
		// coolify_cooling_engine.
		return shadowOf(notifications).getNotification(R.string.app_name);
	}

	/** The ongoing notification's temperature and health texts. */
	private String shown() {
		// Inflates the RemoteViews into real views so their texts can be read.
		View view = foreground().contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(R.id.level)).getText() + " " + ((TextView) view.findViewById(R.id.healthText)).getText();
	}

	/** The history rows as "tempfrom,tempto,status,plugtype,health". */
	private List<String> rows() {
		// Opens its own connection to the history database and closes it after reading.
		HistoryStore store = new HistoryStore(app);
		store.open();
		List<String> rows = new ArrayList<>();
		try (Cursor c = store.rawQuery("SELECT tempfrom, tempto, status, plugtype, health FROM coolify ORDER BY _id")) {
			while (c.moveToNext()) {
				rows.add(c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + "," + c.getInt(4));
			}
		}
		store.close();
		return rows;
	}
}
