/*
 * Checks the main menu and the dialogs it opens. The entries depend on the channel and on the
 * "menutime" preference. On the default channel, during the 7 days after the first opening, the
 * menu has four entries. After that, or at once on another channel, it has six, including upgrade
 * and recommend. A reflective setter overrides DeviceUtils' cached channel, and an @After resets
 * it. The tests count update-check requests on the server and check that links are tappable only
 * when a browser is installed.
 */
package com.elravia.coolify;

import static com.elravia.coolify.Screens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.common.util.DeviceUtils;
import com.elravia.coolify.adapter.BackgroundAdapter;
import com.elravia.coolify.gui.HistoryActivity;
import com.elravia.coolify.gui.SettingsActivity;
import com.elravia.coolify.gui.dialog.AboutDialog;
import com.elravia.coolify.gui.dialog.UpgradeDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import vendorserver.VendorServer;

/** The menu and the about and recommend dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * This is the server returned by TestSupport.server(). It records requests as method and URL
	 * strings for updateChecks.
	 */
	private VendorServer server;
	private CoolifyActivity a;
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void reset() throws Exception {
		server = TestSupport.server();
	}

	@After
	public void manifestChannel() throws Exception {
		// The channel is cleared after every test, so the next one reads the manifest again.
		channel(null);
	}

	/** Stands for a build whose manifest names another channel (null: read the manifest again). */
	private static void channel(String name) throws Exception {
		// channel is a static field of DeviceUtils, set by reflection with a null receiver.
		Field f = DeviceUtils.class.getDeclaredField("channel");
		f.setAccessible(true);
		f.set(null, name);
	}

	private void open() {
		a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
	}

	private List<String> menu() {
		a.findViewById(R.id.moreImage).performClick();
		// Each menu entry's item is its display string, read back from the popup's adapter.
		ListAdapter entries = Screens.popup();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < entries.getCount(); i++) {
			names.add((String) entries.getItem(i));
		}
		return names;
	}

	private List<String> names(int... ids) {
		List<String> names = new ArrayList<String>();
		for (int id : ids) {
			names.add(a.getString(id));
		}
		return names;
	}

	private long updateChecks() {
		// Counts the recorded GET requests for the version-update page.
		return server.requests().stream().filter(r -> r.startsWith("GET https://www.app-vendor.example/coolify/coolifyversionupdate.php")).count();
	}

	@Test // On channel "android" in the first 7 days the menu's four entries open History, Settings, the backgrounds and about
	public void firstWeekMenuOpensItsEntries() {
		open();
		long first = System.currentTimeMillis();
		assertEquals(names(R.string.cooling, R.string.settings, R.string.background, R.string.about), menu());
		// The first opening stores the current time as menutime.
		assertTrue(prefs.getLong("menutime", 0) >= first);
		pick(0);
		assertEquals(HistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu();
		pick(1);
		IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		// Settings opens for a result with request code 100.
		assertEquals(100, settings.requestCode);
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		menu();
		pick(2);
		assertTrue(Screens.popup() instanceof BackgroundAdapter);
		menu();
		pick(3);
		// On the four-entry menu, the fourth entry, about, shows an UpgradeDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test // "menutime" keeps the first opening; after 7 days six entries and upgrade runs the update check; six at once on another channel; Menu key opens, Back closes
	public void sixEntriesAfterFirstWeekOrOnOtherChannels() throws Exception {
		open();
		// 8 × 86400000 ms is eight days back, past the 7-day window, so the six-entry menu shows.
		long old = System.currentTimeMillis() - 8 * 86400000L;
		prefs.edit().putLong("menutime", old).commit();
		List<String> six = names(R.string.cooling, R.string.settings, R.string.background, R.string.upgrade, R.string.about, R.string.recommend);
		assertEquals(six, menu());
		// The menutime value is not overwritten on later openings, so the window is counted from
		// the first one.
		assertEquals(old, prefs.getLong("menutime", 0));
		long checks = updateChecks();
		// Entry 3 is now upgrade. It sends one more update request and fills latestVersionText
		// when the answer arrives.
		pick(3);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.latestVersionText) != null, 10);
		assertEquals(checks + 1, updateChecks());
		channel("play");
		// On another channel with no menutime, all six entries show at once.
		prefs.edit().remove("menutime").commit();
		// The Menu key is consumed and opens the popup. The Back key is consumed and closes it.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
		assertEquals(six.size(), Screens.popup().getCount());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
	}

	@Test // Menu -> about shows the version and its links, menu -> recommend its four links, tappable as a browser exists
	public void aboutAndRecommendShowVersionAndTappableLinks() throws Exception {
		// An http VIEW handler makes a browser exist, which is what makes the links tappable.
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addDataScheme("http");
		Screens.install("com.browser.Main", browser);
		channel("play");
		open();
		menu();
		pick(4);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof UpgradeDialog && about.isShowing());
		// The about text is the about string followed by " V1.0".
		assertEquals(a.getString(R.string.about) + " V1.0", ((TextView) about.findViewById(R.id.aboutText)).getText().toString());
		links(about, true, "http://weibo.com/vendorapp", "https://twitter.com/vendorapp");
		menu();
		pick(5);
		Dialog recommend = ShadowDialog.getLatestDialog();
		assertTrue(recommend instanceof AboutDialog && recommend.isShowing());
		links(recommend, true, "http://www.productone.example", "http://www.producttwo.example", "http://www.vendor.example/battery",
				"http://www.vendor.example/coolify");
	}

	@Test // With no browser both dialogs still show their links, as plain text
	public void linksAreNotTappableWithoutBrowser() {
		open();
		// The dialogs are built directly, with no browser installed, so their links must stay
		// plain.
		links(new UpgradeDialog(a), false, "http://weibo.com/vendorapp", "https://twitter.com/vendorapp");
		links(new AboutDialog(a), false, "http://www.productone.example", "http://www.producttwo.example", "http://www.vendor.example/battery",
				"http://www.vendor.example/coolify");
	}

	/** The dialog's link rows, in layout order, show these texts and are tappable or not. */
	private static void links(Dialog dialog, boolean tappable, String... urls) {
		// The row ids and their layout order depend on the dialog class, and urls must list texts
		// in that same order.
		int[] ids = dialog instanceof UpgradeDialog ? new int[] {R.id.weiboText, R.id.twitterText}
				: new int[] {R.id.opgproText, R.id.onetoucherText, R.id.opgText, R.id.coolifyText};
		for (int i = 0; i < ids.length; i++) {
			TextView link = (TextView) dialog.findViewById(ids[i]);
			assertEquals(urls[i], link.getText().toString());
			if (tappable) {
				// A tappable row has a LinkMovementMethod. A plain row has no movement method at
				// all.
				assertTrue(urls[i], link.getMovementMethod() instanceof LinkMovementMethod);
			} else {
				assertNull(urls[i], link.getMovementMethod());
			}
		}
	}
}
