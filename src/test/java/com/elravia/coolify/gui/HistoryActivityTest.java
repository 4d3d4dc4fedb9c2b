/*
 * Robolectric tests of the cooling history screen. rows() writes records straight into
 * HistoryStore, and open() starts the activity and waits for its asynchronous load. row() binds
 * single views through the adapter to check the text. The tests cover ordering, the °C/°F/percent
 * formatting, view reuse, the clean and share menu items, and the two empty-list messages.
 */
package com.elravia.coolify.gui;

import static com.elravia.coolify.Screens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.DateUtils;
import com.elravia.coolify.R;
import com.elravia.coolify.Screens;
import com.elravia.coolify.TestSupport;
import com.elravia.coolify.adapter.ShareChooserAdapter;
import com.elravia.coolify.history.HistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** The cooling history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	/**
	 * Every row gets this same timestamp, so each row's time text must equal this one formatted
	 * date.
	 */
	private static final long TIME = 1700000000000L;
	private HistoryActivity h;
	private ListView list;

	@Before
	public void reset() {
		// Mounted storage lets the share test write its screenshot.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Stores rows {tempfrom, tempto, status}, oldest first. */
	private static void rows(int[]... rows) {
		// The store is opened, filled with each row at TIME using the trailing 0 and 2 as given,
		// and closed before the activity reads it.
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		store.open();
		for (int[] r : rows) {
			store.insert(r[0], r[1], TIME, r[2], 0, 2);
		}
		store.close();
	}

	/** Opens the history and waits for the first load. */
	private void open() throws Exception {
		h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		list = (ListView) h.findViewById(R.id.historyList);
		// The wait ends when either rows arrive or the empty text becomes visible, so the same
		// open() serves filled and empty histories.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 || h.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE, 10);
	}

	/** Row pos shows the time, the title and the detail line. */
	private void row(int pos, String title, String detail) {
		// The row is bound through getView with no convertView, without laying out the list.
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals(DateUtils.formatDate(TIME), ((TextView) row.findViewById(R.id.timeText)).getText().toString());
		assertEquals(title, ((TextView) row.findViewById(R.id.tempText)).getText().toString());
		assertEquals(detail, ((TextView) row.findViewById(R.id.tempInfoText)).getText().toString());
	}

	private String emptyText() {
		// The empty state hides the list completely (GONE, not INVISIBLE) and shows the text
		// instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.emptyText).getVisibility());
		return ((TextView) h.findViewById(R.id.emptyText)).getText().toString();
	}

	@Test // Rows from HistoryStore, newest first: no-background mark, battery-life gain (status 10000), cooling drop in °C
	public void historyListsRowsNewestFirst() throws Exception {
		// Rows are inserted oldest first and shown reversed. -1/-1 with status 10000 becomes row 0
		// with no detail, and 40/80 with status 10000 shows percentages. 400/380 with status 3
		// reads as tenths of °C: 40.0 to 38.0, a 2.0°C drop.
		rows(new int[] {400, 380, 3}, new int[] {40, 80, 10000}, new int[] {-1, -1, 10000});
		open();
		assertEquals(3, list.getAdapter().getCount());
		row(0, "Set to no-background mode", "");
		row(1, "Battery life increased", "40% ↑ 80%");
		row(2, "Cooled your device down by 2.0°C", "40.0°C ↓ 38.0°C");
	}

	@Test // A no-background row bound onto a view that showed a cooling row shows no temperatures
	public void noBackgroundRowOnReusedViewShowsNoTemperatures() throws Exception {
		rows(new int[] {400, 380, 3}, new int[] {-1, -1, 10000});
		open();
		// Row 1 is a cooling row with temperatures. Passing its view as convertView for row 0
		// checks that binding clears the detail instead of keeping the old text.
		View reused = list.getAdapter().getView(1, null, list);
		View row = list.getAdapter().getView(0, reused, list);
		assertEquals("", ((TextView) row.findViewById(R.id.tempInfoText)).getText().toString());
	}

	@Test // With Fahrenheit set, cooling rows show °F readings and the drop as a °F difference (no leading zero below 1)
	public void coolingRowsInFahrenheit() throws Exception {
		// The setting is committed before open() so the activity reads °F. 400 and 397 tenths are
		// 40.0°C and 39.7°C, which is 104.00°F and 103.46°F. The 0.3°C drop times 1.8 is 0.54,
		// shown as ".54".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFahrenheit", true).commit();
		rows(new int[] {400, 397, 3});
		open();
		row(0, "Cooled your device down by .54°F", "104.00°F ↓ 103.46°F");
	}

	@Test // Menu -> clean empties the history, and the empty list explains itself (logs off -> logs_are_turned_off)
	public void cleanEmptiesHistory() throws Exception {
		rows(new int[] {400, 380, 3});
		open();
		h.findViewById(R.id.moreImage).performClick();
		// popup() returns the menu's adapter, whose item 1 is the clean string.
		assertEquals(h.getString(R.string.clean), Screens.popup().getItem(1));
		pick(1);
		TestSupport.waitFor(() -> h.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE, 10);
		assertEquals(h.getString(R.string.empty), emptyText());
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		store.open();
		assertEquals(0, store.count());
		store.close();
		// Turning logs off and reopening with the history already empty shows the logs-off message
		// instead of the plain empty one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isLogs", false).commit();
		open();
		assertEquals(h.getString(R.string.logs_are_turned_off), emptyText());
	}

	@Test // Menu -> share lists the apps for images and sends the history screen to the one picked
	public void shareSendsHistoryScreen() throws Exception {
		ComponentName mail = Screens.install("com.mail.Send", new IntentFilter(Intent.ACTION_SEND, "image/*"));
		rows(new int[] {400, 380, 3});
		open();
		h.findViewById(R.id.moreImage).performClick();
		assertEquals(h.getString(R.string.share), Screens.popup().getItem(0));
		pick(0);
		// The first pick opens a second popup, the chooser of image senders. Its row 0 is the only
		// installed sender, the mail app.
		assertTrue(Screens.popup() instanceof ShareChooserAdapter);
		pick(0);
		TestSupport.waitFor(() -> shadowOf(h).peekNextStartedActivityForResult() != null, 10);
		IntentForResult sent = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
		assertEquals(mail, sent.intent.getComponent());
		assertEquals("image/*", sent.intent.getType());
	}
}
