/*
 * Checks how the main screen shows battery temperature. Readings come from ACTION_BATTERY_CHANGED
 * broadcasts or from the native poll after onResume. They appear as digit images, a thermometer
 * band, a health text and a graph point. The broadcast temperature is in tenths of a degree
 * Celsius, and the display may switch to Fahrenheit while the graph keeps the raw value.
 */
package com.elravia.coolify;

import static android.os.BatteryManager.*;
import static com.elravia.coolify.Screens.res;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.elravia.coolify.view.GraphView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen shows the battery temperature. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private CoolifyActivity a;

	@Before
	public void reset() throws Exception {
		TestSupport.server();
		// temperatureQueue is static, so a fresh Queue(10) keeps one test's points out of the
		// next.
		CoolifyActivity.temperatureQueue = new GraphView.Queue(10);
	}

	private void open() {
		a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
	}

	private void battery(int temp, int plugged, int status, int health) {
		// 352 means 35.2 °C. idle() then delivers the broadcast on the main looper before the
		// caller asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", temp)
				.putExtra("plugged", plugged).putExtra("status", status).putExtra("health", health));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void digits(int hundred, int ten, int one, int decimal) {
		// A negative digit means that image must be GONE. It is then compared as -1 rather than by
		// drawable.
		assertEquals(hundred < 0 ? View.GONE : View.VISIBLE, a.hundredImage.getVisibility());
		assertEquals(ten < 0 ? View.GONE : View.VISIBLE, a.tenImage.getVisibility());
		int[] shown = {hundred < 0 ? -1 : res(a.hundredImage), ten < 0 ? -1 : res(a.tenImage), res(a.oneImage), res(a.floatImage)};
		int[] want = {hundred < 0 ? -1 : CoolifyActivity.digitDrawable(hundred), ten < 0 ? -1 : CoolifyActivity.digitDrawable(ten),
				CoolifyActivity.digitDrawable(one), CoolifyActivity.digitDrawable(decimal)};
		// Comparing the arrays as strings shows all four digits in one failure message.
		assertEquals(java.util.Arrays.toString(want), java.util.Arrays.toString(shown));
	}

	private double lastPoint() {
		GraphView.GraphViewData[] values = a.temperatureSeries.values;
		// The newest point is the last element. It holds raw tenths, so a 352 broadcast plots
		// 352.0.
		return values[values.length - 1].valueY;
	}

	@Test // A battery broadcast of 352 shows 3, 5, .2, the 33-35 thermometer, the health text and a graph point
	public void broadcastShowsTemperature() {
		open();
		battery(352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD);
		// For 35.2 the tens image shows 3, the ones image 5 and the decimal image 2. The hundreds
		// image is hidden below 100.
		assertEquals(R.drawable.temp_3, res(a.tenImage));
		assertEquals(R.drawable.temp_5, res(a.oneImage));
		assertEquals(R.drawable.temp_2, res(a.floatImage));
		assertEquals(View.GONE, a.hundredImage.getVisibility());
		assertEquals(R.drawable.thermometer_35_33, res(a.thermometerImage));
		assertEquals(a.getString(R.string.battery_health_good), a.healthText.getText().toString());
		assertEquals(352.0, lastPoint(), 0);
	}

	@Test // After onResume the poll reads the fake /sys tree natively (352, Discharging, Good) at 2 s, then every 4 s
	public void pollShowsNativeReading() throws Exception {
		open();
		// Advancing the clock 2 s reaches the first poll. The native read finishes later, so the
		// test waits for the decimal image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> a.floatImage.getDrawable() != null, 10);
		digits(-1, 3, 5, 2);
		assertEquals(a.getString(R.string.battery_health_good), a.healthText.getText().toString());
		// The point count is taken before the next 4 s, so exactly one more poll adds exactly one
		// point.
		int points = CoolifyActivity.temperatureQueue.getResetXValueQueueData().length;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestSupport.waitFor(() -> CoolifyActivity.temperatureQueue.getResetXValueQueueData().length == points + 1, 10);
		assertEquals(352.0, lastPoint(), 0);
	}

	@Test // Fahrenheit digits (hundreds shown from 100 °F), tens hidden below 10 °C, thermometer band
	public void digitRules() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFahrenheit", true).commit();
		open();
		battery(352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD);
		// 35.2 °C is 95.36 °F, which shows as 9, 5 and .3, so the tenths are cut, not rounded.
		digits(-1, 9, 5, 3);
		battery(1000, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD);
		// 100.0 °C is 212.0 °F, which needs three digits, so the hundreds image shows 2.
		digits(2, 1, 2, 0);
		assertEquals(R.drawable.thermometer_50_48, res(a.thermometerImage));
		// The graph keeps Celsius tenths, 1000.0, even in Fahrenheit mode.
		assertEquals(1000.0, lastPoint(), 0);
		// The static flag is set directly, bypassing preferences, to switch back to Celsius for
		// the last case.
		AppConfig.isFahrenheit = false;
		battery(95, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD);
		// 95 is 9.5 °C, below 10, so the tens image is hidden and the lowest thermometer band,
		// thermometer_20, is shown.
		digits(-1, -1, 9, 5);
		assertEquals(R.drawable.thermometer_20, res(a.thermometerImage));
	}

	@Test // Health text by health, status and plug; good at 40.0 °C or more is overheat; 10.0 °C or less is a missing file
	public void healthTextRules() {
		open();
		// The order shows the precedence of the rules. Good health at 40.0 °C turns into overheat.
		// Other healths map to their own texts, and cold falls to unknown. AC or USB while
		// charging or full overrides health with heating_for_charging, but wireless does not. At
		// 10.0 °C or less the missing-file text wins even while charging: 101 still says heating,
		// 100 does not.
		int[][] cases = {
				{399, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, R.string.battery_health_good},
				{400, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, R.string.battery_health_overheat},
				{352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_OVERHEAT, R.string.battery_health_overheat},
				{352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_DEAD, R.string.battery_health_dead},
				{352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_OVER_VOLTAGE, R.string.battery_health_over_voltage},
				{352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_UNSPECIFIED_FAILURE, R.string.battery_health_unspecified_failure},
				{352, 0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_COLD, R.string.battery_health_unknown},
				{352, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_DEAD, R.string.heating_for_charging},
				{352, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL, BATTERY_HEALTH_DEAD, R.string.heating_for_charging},
				{352, BATTERY_PLUGGED_USB, BATTERY_STATUS_FULL, BATTERY_HEALTH_DEAD, R.string.heating_for_charging},
				{352, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_FULL, BATTERY_HEALTH_DEAD, R.string.battery_health_dead},
				{101, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, R.string.heating_for_charging},
				{100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, R.string.temp_file_missing}};
		for (int[] c : cases) {
			// One activity receives every broadcast in turn, so each case overwrites the text left
			// by the one before it.
			battery(c[0], c[1], c[2], c[3]);
			assertEquals(java.util.Arrays.toString(c), a.getString(c[4]), a.healthText.getText().toString());
		}
	}
}
