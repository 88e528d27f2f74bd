/*
 * Shows messages in one shared custom toast, placed at the center of the screen and offset 100 dp
 * downward. The first call inflates the diy_toast layout and builds the toast. Later calls reuse
 * it, changing only the text of its message view and the duration before showing it again. The int
 * overloads resolve a string resource and pass it on.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.mobile.R;

public class ToastUtil {
	/**
	 * Shared by all show methods and held for the life of the process, together with the view from
	 * its first inflation.
	 */
	static Toast toast;

	public static void showL(Context context, String str) {
		if (toast == null) {
			// The application's context, so the shared toast keeps no activity alive.
			context = context.getApplicationContext();
			View viewToast = LayoutInflater.from(context).inflate(
					R.layout.diy_toast, null);
			TextView tvMsg = (TextView) viewToast.findViewById(R.id.message);
			tvMsg.setText(str);
			// The toast is built on the first call and is never reset. Gravity is set only here;
			// each call sets its own duration.
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0,
					DensityUtil.dip2px(context, 100.0F));
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(viewToast);
			toast.show();
		} else {
			// Reuses the view inflated on the first call, so only the text needs updating here.
			TextView tvMsg = (TextView) toast.getView().findViewById(
					R.id.message);
			tvMsg.setText(str);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public static void showS(Context context, String str) {
		if (toast == null) {
			context = context.getApplicationContext();
			View viewToast = LayoutInflater.from(context).inflate(
					R.layout.diy_toast, null);
			TextView tvMsg = (TextView) viewToast.findViewById(R.id.message);
			tvMsg.setText(str);
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0,
					DensityUtil.dip2px(context, 100.0F));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(viewToast);
			toast.show();
		} else {
			TextView tvMsg = (TextView) toast.getView().findViewById(
					R.id.message);
			tvMsg.setText(str);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showS(Context context, int strId) {
		// The resource is looked up through the caller's context before delegating.
		showS(context, context.getResources().getString(strId));
	}

	public static void showL(Context context, int strId) {
		showL(context, context.getResources().getString(strId));
	}

}
