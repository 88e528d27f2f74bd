package com.garmevia.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Check of an 18-character Chinese resident ID number.
 */
public class IDCardUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 17 digits, a birth date yyyyMMdd (characters 7-14) that exists and is not in the future, and
	 * the check character (0-9 or X) that the ISO 7064 MOD 11-2 sum of the first 17 gives.
	 */
	public boolean verify(String idCard) {
		String id = idCard.toUpperCase();
		if (!id.matches("\\d{17}[\\dX]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(id.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
	}
}
