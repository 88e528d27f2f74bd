// Stand-in for the AMap map engine (com.amap.api.maps.UiSettings): keeps the map's control settings
// (this stand-in draws no controls).
package com.amap.api.maps;

public final class UiSettings {
	private boolean mScaleControls;
	private boolean mZoomControls = true;
	private boolean mCompass;
	private boolean mMyLocationButton;
	private boolean mZoomGestures = true;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		mScaleControls = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}
}
