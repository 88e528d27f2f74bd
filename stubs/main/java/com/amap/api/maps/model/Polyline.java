// Stand-in for the AMap map engine (com.amap.api.maps.model.Polyline): a line on an AMap; remove()
// takes it off.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polyline {
	private final AMap mMap;

	public Polyline(AMap map) {
		mMap = map;
	}

	public void remove() {
		mMap.removeOverlay(this);
	}
}
