package com.garmevia.mobile.util;

import android.content.Context;

public class DensityUtil {

	/** The application context, set by MyApplication; sp2px reads it. */
	public static Context mCtx;

	/**
	 * dp to px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp to px
	 */
	public static int sp2px(float spValue) {
		float scale = mCtx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * Screen width in px
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
