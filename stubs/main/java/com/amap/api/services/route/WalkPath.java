// Stand-in for the AMap search SDK (com.amap.api.services.route.WalkPath): one walking path, as the
// points of its line from start to target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkPath {
	private final List<LatLonPoint> mPolyline;

	WalkPath(List<LatLonPoint> polyline) {
		mPolyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}
}
