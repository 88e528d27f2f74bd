// Stand-in for the AMap map engine (com.amap.api.maps.model.NavigateArrowOptions): points, width and
// colours of a direction arrow to add.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class NavigateArrowOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth = 10;
	private int mTopColor = 0xff000000;
	private int mSideColor = 0xffffffff;

	public NavigateArrowOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public NavigateArrowOptions width(float width) {
		mWidth = width;
		return this;
	}

	public NavigateArrowOptions topColor(int color) {
		mTopColor = color;
		return this;
	}

	public NavigateArrowOptions sideColor(int color) {
		mSideColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public float getWidth() {
		return mWidth;
	}

	public int getTopColor() {
		return mTopColor;
	}

	public int getSideColor() {
		return mSideColor;
	}
}
