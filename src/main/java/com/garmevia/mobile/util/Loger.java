/*
 * While DEBUG is true, writes each object's text, or a fixed note for null, to the debug log under
 * one tag.
 */
package com.garmevia.mobile.util;

import android.util.Log;

/**
 * 全局Log类
 * 
 */
public class Loger {

	private static final boolean DEBUG = true;
	private static final String TAG = "yiershuo";

	/**
	 * @param obj
	 */
	public static void d(Object obj) {
		if (DEBUG) {
			if (obj != null) {
				Log.d(TAG, "镭射眼的log---" + obj.toString());
			} else {
				Log.d(TAG, "镭射眼的log---obj 是空的");
			}
		}
	}
}
