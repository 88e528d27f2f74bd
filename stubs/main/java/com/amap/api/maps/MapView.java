// Stand-in for the AMap map engine (com.amap.api.maps.MapView): the view (from a layout) that holds
// one AMap, draws what was put on it, and shows a marker's info window as a child view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap mMap;
	private View mInfoWindow;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mMap = new AMap(this);
	}

	public AMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Turns the my-location layer off, which deactivates the location source. */
	public void onDestroy() {
		mMap.onDestroy();
	}

	void setInfoWindow(View window) {
		if (mInfoWindow != null) {
			removeView(mInfoWindow);
		}
		mInfoWindow = window;
		if (window != null) {
			addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mMap.onLayout();
		if (mInfoWindow != null) {
			PointF anchor = mMap.infoWindowAnchor();
			int w = mInfoWindow.getMeasuredWidth();
			int h = mInfoWindow.getMeasuredHeight();
			int x = Math.round(anchor.x) - w / 2;
			int y = Math.round(anchor.y) - h;
			mInfoWindow.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mMap.draw(canvas);
	}
}
