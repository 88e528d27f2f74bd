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
	public static float keepTwo(float miles) {
		float value = miles;
		if (Float.isInfinite(miles)) {
			value = 0f;
		}
		if (Float.isNaN(miles)) {
			value = 0f;
		}
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		String mStr = df.format(value);
		return Float.valueOf(mStr);
	}

	public static double keepTwo(double miles) {
		double value =  miles;
		if (Double.isInfinite(miles)) {
			value =  0;
		}
		if (Double.isNaN(miles)) {
			value =  0;
		}
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		String mStr = df.format(value);
		return Double.valueOf(mStr);
	}

	public static double keepOne(double miles) {
		double value =  miles;
		if (Double.isInfinite(miles)) {
			value =  0d;
		}
		if (Double.isNaN(miles)) {
			value =  0;
		}
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		String mStr = df.format(value);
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
			return keepOne(Double.valueOf(mile)) + "";
		} else {
			return keepOne(Double.valueOf(mile)) + "";
		}

	}

	public static String displayMiles(double mile) {
		return displayMiles(String.valueOf(mile));
	}
}
