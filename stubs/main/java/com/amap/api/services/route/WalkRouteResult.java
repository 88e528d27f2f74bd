// Stand-in for the AMap search SDK (com.amap.api.services.route.WalkRouteResult): the answer of
// RouteSearch.calculateWalkRouteAsyn: its paths, start and target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult {
	private final List<WalkPath> mPaths;
	private final LatLonPoint mStart;
	private final LatLonPoint mTarget;

	WalkRouteResult(List<WalkPath> paths, LatLonPoint start, LatLonPoint target) {
		mPaths = paths;
		mStart = start;
		mTarget = target;
	}

	public List<WalkPath> getPaths() {
		return mPaths;
	}

	public LatLonPoint getStartPos() {
		return mStart;
	}

	public LatLonPoint getTargetPos() {
		return mTarget;
	}
}
