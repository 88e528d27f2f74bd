// Stand-in for the AMap map engine (com.amap.api.maps.model.Marker): a marker on an AMap; it can show
// its info window and be removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap mMap;
	private final MarkerOptions mOptions;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	public void remove() {
		mMap.removeOverlay(this);
	}
}
