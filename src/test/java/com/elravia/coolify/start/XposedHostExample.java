/*
 * Loads the module class named in assets/xposed_init by reflection and calls its two Xposed entry
 * points as the host would for SystemUI. handleLoadPackage is called first with the test's class
 * loader, then handleInitPackageResources with an XResources that knows the ids of a small
 * hand-built status bar. Firing the status_bar layout-inflated event lets the module's callbacks
 * place its widget. Each later broadcast is followed by show, which idles the main looper and
 * prints the widget's parent, index and text. group registers each named container's generated id
 * under SystemUI's package so the module can find it by name.
 */
package com.elravia.coolify.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.XResources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.coolify.xposed.widget.BatteryTemp;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Xposed host in SystemUI: loads the module named in assets/xposed_init, hands it a
 * Jelly Bean status bar and sends the broadcasts a user would. Prints where the widget sits and what
 * it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class XposedHostExample {
	private static final String SYSTEMUI = "com.android.systemui";

	@Test
	public void runModuleInSystemUi() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")));
		// Only the first line is read, and it must hold the module's fully qualified class name.
		String className = in.readLine().trim();
		in.close();
		// newInstance needs a public no-argument constructor on the module class.
		Object module = Class.forName(className).newInstance();
		System.err.println("module: " + className);

		XC_LoadPackage.LoadPackageParam lp = new XC_LoadPackage.LoadPackageParam();
		lp.packageName = SYSTEMUI;
		// The module's hooks resolve classes through this loader, which here is the test's own.
		lp.classLoader = getClass().getClassLoader();
		((IXposedHookLoadPackage) module).handleLoadPackage(lp);

		// SystemUI's Jelly Bean status bar: icons holds notification_icon_area, statusIcons, a clock
		XResources res = new XResources();
		// status_bar is registered as a SystemUI layout with id 1. fireLayoutInflated names the
		// same package, type and entry.
		res.putIdentifier(SYSTEMUI, "layout", "status_bar", 1);
		FrameLayout bar = new FrameLayout(app);
		LinearLayout icons = group(app, res, bar, "icons");
		group(app, res, icons, "notification_icon_area");
		group(app, res, icons, "statusIcons");
		TextView clock = new TextView(app);
		clock.setText("12:00");
		icons.addView(clock);

		XC_InitPackageResources.InitPackageResourcesParam rp = new XC_InitPackageResources.InitPackageResourcesParam();
		rp.packageName = SYSTEMUI;
		rp.res = res;
		((IXposedHookInitPackageResources) module).handleInitPackageResources(rp);
		// Runs the layout callbacks the module registered in handleInitPackageResources, passing
		// bar as the inflated view, so this must come after that call.
		res.fireLayoutInflated(SYSTEMUI, "layout", "status_bar", bar);
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(bar, new WindowManager.LayoutParams());
		show("layout inflated", bar);

		Intent update = new Intent("android.intent.action.coolifymainuiupdate");
		update.putExtra("temperature", 352);
		app.sendBroadcast(update);
		show("temperature 352", bar);

		Intent settings = new Intent("coolify-statusbar-settings-update");
		// The step label below names type 2 as the battery-level display.
		settings.putExtra("coolify_type", 2);
		app.sendBroadcast(settings);
		show("type battery level", bar);

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 40);
		// The level of 40 is sent against a scale of 50, not 100.
		battery.putExtra("scale", 50);
		app.sendBroadcast(battery);
		show("battery 40/50", bar);
	}

	private static LinearLayout group(Context ctx, XResources res, ViewGroup parent, String name) {
		LinearLayout group = new LinearLayout(ctx);
		// Generated ids are unique within the process, so each container's id can stand as its
		// named resource id.
		group.setId(View.generateViewId());
		// The tag keeps the container's name, which show prints as the widget's location.
		group.setTag(name);
		res.putIdentifier(SYSTEMUI, "id", name, group.getId());
		parent.addView(group);
		return group;
	}

	private static void show(String step, ViewGroup bar) {
		// Broadcasts are delivered on the main looper, so it is idled before the widget is read.
		shadowOf(Looper.getMainLooper()).idle();
		BatteryTemp widget = find(bar);
		if (widget == null) {
			System.err.println(step + ": no widget");
			return;
		}
		ViewGroup parent = (ViewGroup) widget.getParent();
		// the placers wrap the widget in an unnamed holder in the notification area
		String where = parent.getTag() != null ? (String) parent.getTag()
				: "holder in " + ((View) parent.getParent()).getTag();
		System.err.println(step + ": widget in " + where + " at " + parent.indexOfChild(widget)
				+ ", text \"" + widget.getText() + "\"");
	}

	/** The widget in the view tree, or null. */
	public static BatteryTemp find(View view) {
		// Searches depth-first and returns the first BatteryTemp found in child order.
		if (view instanceof BatteryTemp) {
			return (BatteryTemp) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BatteryTemp found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
