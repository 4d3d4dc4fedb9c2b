/*
 * Plays the Xposed host for the status-bar module. Each test reads the module class named in the
 * xposed_init asset and runs its package-load and resource hooks against a hand-built SystemUI
 * status bar. It then fires the status_bar layout hook and checks where the BatteryTemp widget
 * landed and how it reacts to broadcasts and preferences. State passes through shared preferences,
 * which attach writes the position into before loading the module. It also passes through the
 * icons, notificationArea, statusIcons and clock fields, which every attach call rebuilds and the
 * assertions then read. One test compiles a PhoneStatusBar source at run time to give SystemUI a
 * class whose makeStatusBarView hook does the placing instead.
 */
package com.elravia.coolify.xposed.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XResources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.coolify.start.XposedHostExample;
import com.elravia.coolify.xposed.TempStatusbarXposed;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status-bar widget, loaded as XposedHostExample's host loads it. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarWidgetTest {
	/**
	 * Package under which every id and the status_bar layout are registered and both hook params
	 * are sent; systemUiContext resolves the clock only for it.
	 */
	private static final String SYSTEMUI = "com.android.systemui";
	private Application app;
	private SharedPreferences prefs;
	/**
	 * These views and the clock are replaced on every attach call, so after several calls in one
	 * test they refer to the last status bar built.
	 */
	private ViewGroup icons;
	/** attach builds the icons group as a FrameLayout instead of a LinearLayout. */
	private boolean frameIcons;
	private LinearLayout notificationArea;
	private LinearLayout statusIcons;
	private TextView clock;
	/**
	 * Holds the classes compiled from the PhoneStatusBar source and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The file whose keys steer the widget's position and colours; tests write it with commit
		// so the values are stored before anything reads them.
		prefs = app.getSharedPreferences("coolify_temp_preferences", Context.MODE_PRIVATE);
		// the module's placer outlives a test in this class loader: no status bar's clock is left to follow
		set(TempStatusbarXposed.class, null, "iconPlacer", null);
	}

	// Widget before the status icons shows the temperature, follows main-screen, battery and settings broadcasts
	@Test
	public void widgetShowsTemperatureAndFollowsBroadcasts() throws Throwable {
		BatteryTemp widget = attach(0, getClass().getClassLoader());
		assertEquals(icons, widget.getParent());
		// Position 0 puts the widget directly before statusIcons in the icons group.
		assertEquals(icons.indexOfChild(statusIcons) - 1, icons.indexOfChild(widget));
		// The widget shows 35.2 with the single-character degree-Celsius sign before this test
		// sends any broadcast.
		assertEquals("35.2\u2103", text(widget));
		Intent update = new Intent("android.intent.action.coolifymainuiupdate");
		// The temperature extra is in tenths, so 300 shows as 30.0.
		update.putExtra("temperature", 300);
		send(update);
		assertEquals("30.0\u2103", text(widget));
		// Under the default colour mode the clock's colour 0xff202020 and alpha 0.6, set in
		// attach, are copied to the widget.
		assertEquals(clock.getCurrentTextColor(), widget.getCurrentTextColor());
		assertEquals(0.6f, widget.getAlpha(), 0f);
		// putExtra replaces the value on the same intent, and -5 tenths prints as -0.5, keeping
		// the sign on a value under one degree.
		send(update.putExtra("temperature", -5));
		assertEquals("-0.5\u2103", text(widget));
		send(battery(310, 40, 50));
		assertEquals("31.0\u2103", text(widget));
		// Type 2 switches the text to a percentage, and the battery broadcast that follows with
		// level 40 of scale 50 gives 40 × 100 / 50 = 80%.
		send(settings().putExtra("coolify_type", 2));
		assertEquals("76%", text(widget));
		send(battery(310, 40, 50));
		assertEquals("80%", text(widget));
		send(settings().putExtra("coolify_type", 1));
		send(settings().putExtra("coolify_type", 3).putExtra("coolify_name", "Cool"));
		// The name shows only after main-looper time passes, and idleFor runs tasks posted up to
		// two seconds ahead, which a plain idle would leave waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Cool", text(widget));
		send(settings().putExtra("coolify_position", 2));
		// Position 2 moves the live widget into a holder inside notification_icon_area, so the
		// widget's grandparent is checked.
		assertEquals(notificationArea, ((View) widget.getParent()).getParent());
	}

	// Positions: 1 after the other icons, 2 in a holder at the start of the notification area; a widget
	// turned off stays hidden after an unlock
	@Test
	public void positionsFromPreferences() throws Throwable {
		BatteryTemp right = attach(1, getClass().getClassLoader());
		// Position 1 makes the widget the last child of the icons group, after the clock that
		// attach added.
		assertEquals(icons.getChildCount() - 1, icons.indexOfChild(right));
		// A second attach builds a new status bar, so icons and notificationArea now refer to the
		// new one.
		BatteryTemp left = attach(2, getClass().getClassLoader());
		ViewGroup holder = (ViewGroup) left.getParent();
		assertEquals(0, notificationArea.indexOfChild(holder));
		assertEquals(View.VISIBLE, holder.getVisibility());
		send(settings().putExtra("xposedturnon", false));
		send(new Intent(Intent.ACTION_USER_PRESENT));
		// The off setting must survive ACTION_USER_PRESENT, and it is the widget itself, not its
		// holder, that stays GONE.
		assertEquals(View.GONE, left.getVisibility());
	}

	// A Jelly Bean icons group that is no LinearLayout: the widget goes first into the status icons
	@Test
	public void iconsGroupNotLinearPlacesInStatusIcons() throws Throwable {
		// Set before attach because attach reads it when it builds the icons group.
		frameIcons = true;
		BatteryTemp widget = attach(0, getClass().getClassLoader());
		assertEquals(statusIcons, widget.getParent());
		assertEquals(0, statusIcons.indexOfChild(widget));
	}

	// The layout hook's other placers: KitKat (status_bar_contents, system_icon_area) before the status
	// icons and at the start of the notification area, MIUI (statusbar_icon) after the other icons
	@Test
	public void kitKatAndMiuiPlacers() throws Throwable {
		// The test's own loader has no compiled PhoneStatusBar (only its source sits among the
		// resources), so the layout hook does the placing.
		ClassLoader systemUi = getClass().getClassLoader();
		// The icons group is registered as system_icon_area inside a bar registered as
		// status_bar_contents.
		BatteryTemp kitKat = attach(0, systemUi, "system_icon_area", "status_bar_contents");
		assertEquals(icons.indexOfChild(statusIcons) - 1, icons.indexOfChild(kitKat));
		kitKat = attach(2, systemUi, "system_icon_area", "status_bar_contents");
		// On KitKat, position 2 puts the widget itself first in notification_icon_area, with no
		// holder, unlike the Jelly Bean case.
		assertEquals(0, notificationArea.indexOfChild(kitKat));
		// MIUI names the icons group statusbar_icon and gives the bar no id.
		BatteryTemp miui = attach(1, systemUi, "statusbar_icon", null);
		assertEquals(icons.getChildCount() - 1, icons.indexOfChild(miui));
	}

	// A SystemUI with PhoneStatusBar: no layout hook, the makeStatusBarView hook places the widget and
	// auto colour takes the clock's colour and alpha, manual colour the set one
	@Test
	public void phoneStatusBarHookPlacesWidgetAndFollowsClock() throws Throwable {
		File classes = tmp.newFolder();
		// Compiles the PhoneStatusBar source from the test resources into the temporary folder
		// with the JDK's system compiler.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				new File(getClass().getResource("/systemui/PhoneStatusBar.java").toURI()).getPath());
		// The parent is the test's loader, which is asked first, so module and Android classes
		// resolve as usual and only PhoneStatusBar comes from the folder.
		ClassLoader systemUi = new URLClassLoader(new URL[] {classes.toURI().toURL()}, getClass().getClassLoader());
		// With PhoneStatusBar loadable the layout hook places nothing, so find returns null, while
		// the position 2 written by attach stays in preferences for the hook below.
		assertNull(attach(2, systemUi));
		Class<?> phoneStatusBar = systemUi.loadClass("com.android.systemui.statusbar.phone.PhoneStatusBar");
		Object statusBar = phoneStatusBar.getDeclaredConstructor().newInstance();
		View notificationIcons = new LinearLayout(app);
		notificationArea.addView(notificationIcons);
		set(phoneStatusBar, statusBar, "mContext", systemUiContext());
		set(phoneStatusBar, statusBar, "mSystemIconArea", icons);
		set(phoneStatusBar, statusBar, "mStatusIcons", statusIcons);
		set(phoneStatusBar, statusBar, "mNotificationIcons", notificationIcons);
		// Runs only the module's after-hooks of makeStatusBarView on this object, and they read
		// the four fields set just above; mContext must resolve the clock's id.
		XposedHelpers.callAfterHooks(statusBar, "makeStatusBarView");
		// The hook put the widget at index 0 of the notification area, ahead of
		// mNotificationIcons.
		BatteryTemp widget = (BatteryTemp) notificationArea.getChildAt(0);
		widget.showTemperature(352);
		assertEquals(clock.getCurrentTextColor(), widget.getCurrentTextColor());
		assertEquals(0.6f, widget.getAlpha(), 0f);
		// Mode 1 takes coolify_configured_color, and 4 is a marker value picked up at the next
		// showTemperature.
		prefs.edit().putInt("coolify_color_mode", 1).putInt("coolify_configured_color", 4).commit();
		widget.showTemperature(352);
		assertEquals(4, widget.getCurrentTextColor());
	}

	// BatteryTemp colours: mode 0 white, 1 configured, 2 low/middle/high by thresholds (200/400, level 20/50,
	// speed 1 KB/s / 1 MB/s by default, as the settings screen shows them)
	@Test
	public void coloursByModeAndThresholds() {
		// A widget built directly, with no status bar or module around it.
		BatteryTemp w = new BatteryTemp(app);
		prefs.edit().putInt("coolify_color_low", 1).putInt("coolify_color_middle", 2).putInt("coolify_color_high", 3)
				.putInt("coolify_configured_color", 4).putInt("coolify_battery_color_low", 5)
				.putInt("coolify_battery_color_middle", 6).putInt("coolify_battery_color_high", 7).commit();
		w.showTemperature(352);
		// Mode 0 gives opaque white 0xffffffff even though a configured colour of 4 is stored.
		assertEquals(0xffffffff, w.getCurrentTextColor());
		prefs.edit().putInt("coolify_color_mode", 1).commit();
		w.showTemperature(352);
		assertEquals(4, w.getCurrentTextColor());
		prefs.edit().putInt("coolify_color_mode", 2).commit();
		// Default bounds of 200 and 400 tenths: 199 is low, 200 to 399 is middle and 400 is high,
		// so each bound belongs to the upper band.
		assertEquals("1 2 2 3", temperatureColours(w, 199, 200, 399, 400));
		prefs.edit().putInt("coolify_temp_middle", 300).putInt("coolify_temp_high", 350).commit();
		// coolify_temp_middle and coolify_temp_high move both bounds, and the same rule applies.
		assertEquals("1 2 2 3", temperatureColours(w, 299, 300, 349, 350));
		prefs.edit().putInt("coolify_battery_color_mode", 2).commit();
		// Level mode 2 with default bounds 20 and 50: 19 is low, 20 is middle and 50 is high.
		assertEquals("5 6 7", levelColours(w, 19, 20, 50));
		prefs.edit().putInt("coolify_battery_middle", 20).putInt("coolify_battery_high", 80).commit();
		// Custom level bounds 20 and 80 keep the rule that each bound starts the higher band.
		assertEquals("5 6 6 7", levelColours(w, 19, 20, 79, 80));
		prefs.edit().putInt("coolify_speed_color_mode", 2).putInt("coolify_speed_color_low", 5)
				.putInt("coolify_speed_color_middle", 6).putInt("coolify_speed_color_high", 7).commit();
		StringBuilder speeds = new StringBuilder();
		// 1023 B/s is under 1 KB/s and so low, 1024 reaches middle, and 1048576 (1 MB/s) is high,
		// giving 5, 6 and 7.
		for (long speed : new long[] {1023, 1024, 1048576}) {
			w.showTransferRate(speed);
			speeds.append(w.getCurrentTextColor());
		}
		assertEquals("567", speeds.toString());
	}

	/** attach with a Jelly Bean status bar. */
	private BatteryTemp attach(int position, ClassLoader systemUi) throws Throwable {
		// Jelly Bean names the icons group icons and leaves the bar itself without an id.
		return attach(position, systemUi, "icons", null);
	}

	/**
	 * Plays the host: loads the module with SystemUI's class loader, hands it a status bar whose
	 * iconsName group (a FrameLayout when frameIcons is set, else a LinearLayout) holds
	 * notification_icon_area, statusIcons and the clock (the bar itself is barName when given),
	 * returns the widget the layout hook placed.
	 */
	private BatteryTemp attach(int position, ClassLoader systemUi, String iconsName, String barName) throws Throwable {
		// commit, not apply, so the position is stored before the module reads it during the hooks
		// below.
		prefs.edit().putInt("coolify_position", position).commit();
		BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")));
		// The asset's first line names the module's entry class, which is loaded by the test's
		// loader and needs a public no-argument constructor for newInstance.
		Object module = Class.forName(in.readLine().trim()).newInstance();
		in.close();
		XC_LoadPackage.LoadPackageParam lp = new XC_LoadPackage.LoadPackageParam();
		lp.packageName = SYSTEMUI;
		// The package-load hook runs first, with the given loader acting as SystemUI's, before any
		// resources are set up.
		lp.classLoader = systemUi;
		((IXposedHookLoadPackage) module).handleLoadPackage(lp);
		XResources res = new XResources();
		// Registers the status_bar layout whose inflation fireLayoutInflated reports below.
		res.putIdentifier(SYSTEMUI, "layout", "status_bar", 1);
		FrameLayout bar = new FrameLayout(app);
		// Only the KitKat cases name the bar; without barName it has no id, so no lookup of a bar
		// name finds it.
		if (barName != null) {
			bar.setId(View.generateViewId());
			res.putIdentifier(SYSTEMUI, "id", barName, bar.getId());
		}
		// Child order matters: icons holds notification_icon_area, then statusIcons, then the
		// clock, and the index assertions depend on it.
		icons = group(res, bar, iconsName, frameIcons ? new FrameLayout(app) : new LinearLayout(app));
		notificationArea = group(res, icons, "notification_icon_area", new LinearLayout(app));
		statusIcons = group(res, icons, "statusIcons", new LinearLayout(app));
		clock = new TextView(app);
		clock.setId(View.generateViewId());
		res.putIdentifier(SYSTEMUI, "id", "clock", clock.getId());
		// A dark colour and 0.6 alpha unlike the widget's white, so copying them from the clock
		// shows in the assertions.
		clock.setTextColor(0xff202020);
		clock.setAlpha(0.6f);
		icons.addView(clock);
		XC_InitPackageResources.InitPackageResourcesParam rp = new XC_InitPackageResources.InitPackageResourcesParam();
		rp.packageName = SYSTEMUI;
		rp.res = res;
		((IXposedHookInitPackageResources) module).handleInitPackageResources(rp);
		// Must follow the resource hook, which is where the module records its status_bar layout
		// hook; firing earlier would find no hook and place nothing.
		res.fireLayoutInflated(SYSTEMUI, "layout", "status_bar", bar);
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(bar, new WindowManager.LayoutParams());
		// Runs whatever was posted to the main thread during placement and attaching.
		shadowOf(Looper.getMainLooper()).idle();
		return XposedHostExample.find(bar);
	}

	private <T extends ViewGroup> T group(XResources res, ViewGroup parent, String name, T group) {
		// Generated ids are unique within the process, so each registered name finds only this
		// group.
		group.setId(View.generateViewId());
		res.putIdentifier(SYSTEMUI, "id", name, group.getId());
		parent.addView(group);
		return group;
	}

	/** SystemUI's own context: its resources know the clock's id. */
	private Context systemUiContext() {
		Resources appRes = app.getResources();
		final Resources res = new Resources(appRes.getAssets(), appRes.getDisplayMetrics(), appRes.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String defType, String defPackage) {
				// The clock field is read at call time, so this gives the id of the latest
				// attach's clock, and every other name gets 0, as an unknown resource does.
				return SYSTEMUI.equals(defPackage) && "clock".equals(name) ? clock.getId() : 0;
			}
		};
		// The wrapper keeps everything from the application and replaces only getResources.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	/**
	 * setAccessible reaches private and package-private fields, and a null obj sets a static
	 * field.
	 */
	private static void set(Class<?> c, Object obj, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(obj, value);
	}

	private static String text(TextView widget) {
		return widget.getText().toString();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling after the broadcast lets the receivers run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent settings() {
		return new Intent("coolify-statusbar-settings-update");
	}

	private static Intent battery(int temperature, int level, int scale) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", temperature)
				.putExtra("level", level).putExtra("scale", scale);
	}

	/**
	 * Colours are joined with spaces in call order; for example, 199, 200, 399 and 400 give 1 2 2
	 * 3 under the default bounds.
	 */
	private static String temperatureColours(BatteryTemp w, int... temperatures) {
		StringBuilder colours = new StringBuilder();
		for (int t : temperatures) {
			w.showTemperature(t);
			colours.append(colours.length() > 0 ? " " : "").append(w.getCurrentTextColor());
		}
		return colours.toString();
	}

	/**
	 * Same as temperatureColours but driven through showBatteryLevel.
	 */
	private static String levelColours(BatteryTemp w, int... levels) {
		StringBuilder colours = new StringBuilder();
		for (int level : levels) {
			w.showBatteryLevel(level);
			colours.append(colours.length() > 0 ? " " : "").append(w.getCurrentTextColor());
		}
		return colours.toString();
	}
}
