// Stand-in for the AMap map engine (com.amap.api.maps.model.MyLocationStyle): icon and accuracy-circle
// stroke of the my-location dot.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	private BitmapDescriptor mIcon;
	private int mStrokeColor = 0xff0000ff;
	private float mStrokeWidth = 1;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return mIcon;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}
}
