/*
 * Checks CoolifyUtils' temperature and percent texts and its thermometer and gradient lookups
 * under Robolectric, so the app's real R ids and a Context are available.
 */
package com.elravia.coolify.util;

import static com.elravia.coolify.util.CoolifyUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.elravia.coolify.AppConfig;
import com.elravia.coolify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The temperature texts and the thermometer and gradient lookups the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoolifyUtilsTest {

	@Test // Formatters of history rows, graph label and status bar: tenths to °C, °F, °F differences, whole degrees; bad input
	public void formatters() {
		// Some formatters take a Context, and the Robolectric application serves as the app's
		// context.
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("37.2°C", formatBatteryTemperature(c, 372));
		// 250 tenths is 25.0 °C, and 25 × 9/5 + 32 gives 77, printed with two decimals.
		assertEquals("77.00°F", formatFahrenheit(c, 250));
		// A difference gets no +32 offset: 50 tenths is 5.0 °C, and 5.0 × 1.8 gives 9.00.
		assertEquals("9.00°F", formatFahrenheitDelta(c, 50));
		// 3 tenths gives 0.3 × 1.8 = 0.54, and the expected text has no zero before the point.
		assertEquals(".54°F", formatFahrenheitDelta(c, 3));
		assertEquals("36.5", formatCelsiusDecimal(365));
		// 36.5 × 1.8 + 32 = 97.7, kept to one decimal.
		assertEquals("97.7", formatFahrenheitDecimal(365));
		// The string is read as tenths, so 97.7 °F is rounded up to 98, and text that is not a
		// number gives N/A.
		assertEquals("98", convertCelsiusStringToFahrenheit("365"));
		assertEquals("N/A", convertCelsiusStringToFahrenheit("x"));
		// The whole Celsius value truncates 36.5 to 36 and does not round it.
		assertEquals("36", getWholeTemperature("365"));
		assertEquals("N/A", getWholeTemperature(null));
		assertEquals("76%", formatPercent(76));
	}

	@Test // Thermometer bands (from each band's lower degree up to the next, readings between whole degrees included) and gradient presets 0-10 (none beyond)
	public void thermometerBandsAndGradientPresets() {
		assertEquals(R.drawable.thermometer_50_48, getThermometerDrawable(48f));
		assertEquals(R.drawable.thermometer_47_45, getThermometerDrawable(45f));
		// 38.5 lies above this band's top whole degree yet still maps to 38_36, so a band reaches
		// up to the next band's lower degree.
		assertEquals(R.drawable.thermometer_38_36, getThermometerDrawable(38.5f));
		assertEquals(R.drawable.thermometer_47_45, getThermometerDrawable(47.5f));
		assertEquals(R.drawable.thermometer_23_21, getThermometerDrawable(21f));
		// 20.5 is below the 23_21 band's lower degree, so it gets thermometer_20.
		assertEquals(R.drawable.thermometer_20, getThermometerDrawable(20.5f));
		// Index 0 returns colorPair1, so preset i is colorPair(i+1), and assertSame requires that
		// very object, not an equal one.
		assertSame(AppConfig.colorPair1, getGradientColors(0));
		assertSame(AppConfig.colorPair11, getGradientColors(10));
		// Indexes outside 0-10 on either side return null and do not throw.
		assertNull(getGradientColors(11));
		assertNull(getGradientColors(-1));
	}
}
