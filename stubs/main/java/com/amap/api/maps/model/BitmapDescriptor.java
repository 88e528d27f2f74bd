// Stand-in for the AMap map engine (com.amap.api.maps.model.BitmapDescriptor): the bitmap of a marker
// or my-location icon. A descriptor made from a resource turns it into a bitmap when a map first
// draws it (the map gives its Context).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
	private Bitmap mBitmap;
	private final int mResId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		mBitmap = bitmap;
		mResId = resId;
	}

	/** The bitmap; null when the resource has no drawable or the given bitmap was null. */
	public Bitmap getBitmap(Context context) {
		if (mBitmap == null && mResId != 0) {
			Drawable d = context.getResources().getDrawable(mResId, null);
			int w = Math.max(d.getIntrinsicWidth(), 1);
			int h = Math.max(d.getIntrinsicHeight(), 1);
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(mBitmap));
		}
		return mBitmap;
	}
}
