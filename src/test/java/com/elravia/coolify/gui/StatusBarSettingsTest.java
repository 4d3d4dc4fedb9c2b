/*
 * Robolectric tests of the status-bar settings screen. Helpers drive spinners, clicks and seek-bar
 * touches, and assertSaved checks after each one that the value is in coolify_temp_preferences
 * with its exact type. It also checks that the newest broadcast carries the same key and value as
 * an extra. The tests cover keys per type, step clamps, seek-bar end values, and the °F label
 * after reopening.
 */
package com.elravia.coolify.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elravia.coolify.R;
import com.elravia.coolify.gui.colorpicker.ColorPickerDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Status-bar settings are saved in coolify_temp_preferences and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarSettingsTest {
	private StatusBarXposedSettingsActivity a;

	@Before
	public void open() {
		// Idling after setup runs the spinner callbacks that setup posted before a test looks at
		// broadcasts.
		a = Robolectric.buildActivity(StatusBarXposedSettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Picking a position in its spinner saves it and tells the widget.
	@Test
	public void positionIsSavedAndBroadcast() {
		select(R.id.positionSpinner, 2);
		assertSaved("coolify_position", 2);
	}

	// Spinners: the first callbacks save nothing; type, colour mode (per type) and unit are saved.
	@Test
	public void spinnersSaveTheirKeys() {
		// The setup callbacks broadcast nothing, so the list is still empty.
		assertEquals(0, broadcasts().size());
		select(R.id.typeSpinner, 1);
		assertSaved("coolify_type", 1);
		select(R.id.colorSpinner, 2);
		assertSaved("coolify_speed_color_mode", 2);
		// Colour mode 2 shows the advanced layout.
		assertEquals(View.VISIBLE, a.findViewById(R.id.advancedLayout).getVisibility());
		select(R.id.typeSpinner, 0);
		select(R.id.displaySpinner, 1);
		// The display spinner saves the unit as the String "F", not an index.
		assertSaved("coolify_measurement", "F");
	}

	// Step buttons: per-type offsets (temperature +100/+400, speed +0/+1024, battery +0/+50), clamps.
	@Test
	public void stepButtonsUseTypeOffsetsAndClamp() {
		click(R.id.lowMaxBgImage);
		// For temperature, the middle step from its starting value gives 201. The high minus
		// button stops at 400, and plus then gives 401.
		assertSaved("coolify_temp_middle", 201);
		click(R.id.hightMinBgImage);
		assertSaved("coolify_temp_high", 400);
		click(R.id.hightMaxBgImage);
		assertSaved("coolify_temp_high", 401);
		select(R.id.typeSpinner, 1);
		click(R.id.lowMaxBgImage);
		// For speed the middle value steps by 1: plus gives 1024 and minus 1023. The high plus
		// gives 1048576, and minus takes 1024 off, giving 1047552.
		assertSaved("coolify_speed_middle", 1024);
		click(R.id.lowMinBgImage);
		assertSaved("coolify_speed_middle", 1023);
		click(R.id.hightMaxBgImage);
		assertSaved("coolify_speed_high", 1048576);
		click(R.id.hightMinBgImage);
		assertSaved("coolify_speed_high", 1047552);
		select(R.id.typeSpinner, 2);
		click(R.id.lowMaxBgImage);
		// For battery, middle plus gives 20, the high minus stops at 50, and plus gives 51. The
		// size plus gives 15.
		assertSaved("coolify_battery_middle", 20);
		click(R.id.hightMinBgImage);
		assertSaved("coolify_battery_high", 50);
		click(R.id.hightMaxBgImage);
		assertSaved("coolify_battery_high", 51);
		click(R.id.sizeMaxBgImage);
		assertSaved("coolify_temp_size", 15);
	}

	// Seek bars save on release with the same offsets; size runs 8..30.
	@Test
	public void seekBarReleaseSavesWithOffset() {
		tap(R.id.lowTempSeekBar, true);
		// Releasing at the right end saves 250 for the middle value. At the left end, high saves
		// 400 and size saves 8, and the right end of size saves 30.
		assertSaved("coolify_temp_middle", 250);
		tap(R.id.hightTempSeekBar, false);
		assertSaved("coolify_temp_high", 400);
		tap(R.id.sizeTempSeekBar, false);
		assertSaved("coolify_temp_size", 8);
		tap(R.id.sizeTempSeekBar, true);
		assertSaved("coolify_temp_size", 30);
	}

	// Colour picker slot, custom name and the unit row are saved and broadcast.
	@Test
	public void colourNameAndUnitAreSaved() {
		click(R.id.lowLayout);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		ViewGroup grid = (ViewGroup) picker.findViewById(android.R.id.content);
		// This goes down three levels of the dialog content to one swatch, whose tag holds the
		// colour value that must be saved.
		View swatch = ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1)).getChildAt(0);
		swatch.performClick();
		assertSaved("coolify_color_low", swatch.getTag());
		((EditText) a.findViewById(R.id.nameEditText)).setText("Hi");
		// Setting the text is enough to save and broadcast the name.
		assertSaved("coolify_name", "Hi");
		click(R.id.unitLayout);
		assertSaved("coolify_show_unit", false);
	}

	// With °F saved, the reopened screen draws its range label in °F.
	@Test
	public void reopenedScreenShowsSavedFahrenheit() {
		select(R.id.displaySpinner, 1);
		a = Robolectric.buildActivity(StatusBarXposedSettingsActivity.class).setup().get();
		// With °F saved, the reopened screen shows its temperature range of 68.00°F to 104.00°F
		// (20 °C to 40 °C).
		assertEquals("68.00°F ~ 104.00°F", ((TextView) a.findViewById(R.id.tempText)).getText().toString());
	}

	private void select(int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// The spinner's selection callback is posted, not called directly, so the looper must be
		// idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private void tap(int id, boolean rightEnd) {
		View bar = a.findViewById(id);
		// The touch lands at the bar's right edge or at 0, with y 1. Down and up at the same point
		// and time act as a release at that end.
		float x = rightEnd ? bar.getWidth() : 0;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
	}

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private void assertSaved(String key, Object value) {
		// getAll().get keeps the stored type, so an Integer, String or Boolean must match exactly.
		// A missing key gives null and fails.
		assertEquals(value, RuntimeEnvironment.getApplication()
				.getSharedPreferences("coolify_temp_preferences", Context.MODE_PRIVATE).getAll().get(key));
		Intent last = broadcasts().get(broadcasts().size() - 1);
		assertEquals("coolify-statusbar-settings-update", last.getAction());
		assertEquals(value, last.getExtras().get(key));
	}
}
