package com.garmevia.mobile.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Gregorian date to Chinese lunar month and day.
 */
public class GpsLauar {

	/**
	 * One entry per lunar year from 1900 to 2100 (China time). Bits 15..4: months 1..12, a set bit
	 * for a month of 30 days, else 29; bits 3..0: the month after which a leap month comes (0 for
	 * none); bit 16: the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520,
	};

	private static final int FIRST_YEAR = 1900;

	private static int leapMonth(int info) {
		return info & 0xf;
	}

	private static int leapDays(int info) {
		if (leapMonth(info) == 0) {
			return 0;
		}
		return (info & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int info, int month) {
		return (info & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int yearDays(int info) {
		int days = leapDays(info);
		for (int m = 1; m <= 12; m++) {
			days += monthDays(info, m);
		}
		return days;
	}

	/**
	 * The lunar month and day of a Gregorian date ("yyyy", "MM", "dd") as zero-padded "MM-dd", the
	 * key form of Holidays.LUNAR_CALENDAR. A day of a leap month gets "闰" before it, so that no
	 * festival matches it. null for a date outside the lunar years 1900 to 2100.
	 */
	public static String getLunar(String year, String month, String day) {
		// Whole days from 1900-01-31, the lunar new year of FIRST_YEAR
		GregorianCalendar base = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		base.clear();
		base.set(FIRST_YEAR, Calendar.JANUARY, 31);
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		date.clear();
		date.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / (24L * 60 * 60 * 1000));
		if (offset < 0) {
			return null;
		}
		int i = 0;
		while (offset >= yearDays(LUNAR_INFO[i])) {
			offset -= yearDays(LUNAR_INFO[i]);
			i++;
			if (i == LUNAR_INFO.length) {
				return null;
			}
		}
		int info = LUNAR_INFO[i];
		int m = 1;
		boolean isLeap = false;
		int days = monthDays(info, m);
		while (offset >= days) {
			offset -= days;
			if (!isLeap && m == leapMonth(info)) {
				isLeap = true;
				days = leapDays(info);
			} else {
				isLeap = false;
				m++;
				days = monthDays(info, m);
			}
		}
		return String.format("%s%02d-%02d", isLeap ? "闰" : "", m, offset + 1);
	}
}
