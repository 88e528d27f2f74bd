// Stand-in for the AMap map engine (com.amap.api.maps.model.PolylineOptions): points, width, colour
// and dotted style of a line to add.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth = 10;
	private int mColor = 0xff000000;
	private boolean mDotted;
	private boolean mGeodesic;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		mDotted = dotted;
		return this;
	}

	/**
	 * Only stored in this stub, and nothing reads it; AMap draws a geodesic line as a great-circle
	 * curve.
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public float getWidth() {
		return mWidth;
	}

	public int getColor() {
		return mColor;
	}

	public boolean isDottedLine() {
		return mDotted;
	}
}
