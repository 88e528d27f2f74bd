package com.garmevia.mobile.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MilesUtil {

	/**
	 * Infinity and NaN become 0 before formatting. The formatted text is parsed back, so it is
	 * formatted with '.' as the decimal separator in any locale. For example, 3.456 becomes
	 * 3.46.
	 */
	public static float keepTwo(float mails) {
		float dds = mails;
		if (Float.isInfinite(mails)) {
			dds = 0f;
		}
		if (Float.isNaN(mails)) {
			dds = 0f;
		}
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		String mStr = df.format(dds);
		return Float.valueOf(mStr);
	}

	public static double keepTwo(double mails) {
		double dds =  mails;
		if (Double.isInfinite(mails)) {
			dds =  0;
		}
		if (Double.isNaN(mails)) {
			dds =  0;
		}
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		String mStr = df.format(dds);
		return Double.valueOf(mStr);
	}

	public static double keepOne(double mails) {
		double dds =  mails;
		if (Double.isInfinite(mails)) {
			dds =  0d;
		}
		if (Double.isNaN(mails)) {
			dds =  0;
		}
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		String mStr = df.format(dds);
		return Double.valueOf(mStr);
	}

	/**
	 * 格式化小数位
	 * 
	 * @param mile
	 * @return
	 */
	public static String displayMiles(String mile) {

		// null returns "0", and non-numeric text throws NumberFormatException. Both branches keep
		// one decimal, so "12.345" becomes "12.3".
		if (mile == null)
			return "0";
		if (mile.length() > 6) {
			String newMile = keepOne(Double.valueOf(mile)) + "";
			return newMile;
		} else {
			return keepOne(Double.valueOf(mile)) + "";
		}

	}

	public static String displayMiles(double mile) {
		return displayMiles(String.valueOf(mile));
	}
}
