/*
 * Checks MilesUtil's rounding to one and two decimals and its handling of null and NaN. It also
 * checks that a locale using a decimal comma still gives dots and the right values.
 */
package com.garmevia.mobile.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MilesUtilTest {

	@Test
	public void displayMilesKeepsOneDecimalAndTurnsNullIntoZero() {
		// 12.345 keeps one decimal as 12.3, and 1234.567 rounds up to 1234.6.
		assertEquals("12.3", MilesUtil.displayMiles("12.345"));
		assertEquals("1234.6", MilesUtil.displayMiles(1234.567));
		assertEquals("0", MilesUtil.displayMiles((String) null));
		assertEquals(0.0, MilesUtil.keepTwo(Double.NaN), 0);
	}

	@Test
	public void aCommaLocaleStillRounds() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("12.3", MilesUtil.displayMiles("12.345"));
			assertEquals(3.46, MilesUtil.keepTwo(3.456), 0);
			assertEquals(3.46f, MilesUtil.keepTwo(3.456f), 0);
		} finally {
			// The saved default locale is put back even when an assertion fails.
			Locale.setDefault(locale);
		}
	}
}
