// Stand-in for the AMap map engine (com.amap.api.maps.model.NavigateArrow): a direction arrow on an
// AMap; remove() takes it off.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class NavigateArrow {
	private final AMap mMap;

	public NavigateArrow(AMap map) {
		mMap = map;
	}

	public void remove() {
		mMap.removeOverlay(this);
	}
}
