/*
 * Delegates to TextUtils.isEmpty, which is true for null or a zero-length string.
 */
package com.garmevia.mobile.jpush;

import android.text.TextUtils;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}
}
