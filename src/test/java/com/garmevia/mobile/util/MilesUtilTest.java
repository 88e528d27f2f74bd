package com.garmevia.mobile.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MilesUtilTest {

	@Test
	public void displayMilesKeepsOneDecimalAndTurnsNullIntoZero() {
		assertEquals("12.3", MilesUtil.displayMiles("12.345"));
		assertEquals("1234.6", MilesUtil.displayMiles(1234.567));
		assertEquals("0", MilesUtil.displayMiles((String) null));
		assertEquals(0.0, MilesUtil.keepTwo(Double.NaN), 0);
	}
}
