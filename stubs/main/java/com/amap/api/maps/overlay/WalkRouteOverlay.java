// Stand-in for the AMap map engine (com.amap.api.maps.overlay.WalkRouteOverlay): puts a WalkPath on an
// AMap as one line with start and end markers titled "起点" and "终点", takes them off again, and
// frames the route.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay {
	private static final int SPAN_PADDING = 50;

	private final AMap mMap;
	private final WalkPath mPath;
	private final LatLonPoint mStart;
	private final LatLonPoint mEnd;
	private Polyline mLine;
	private Marker mStartMarker;
	private Marker mEndMarker;

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		mMap = map;
		mPath = path;
		mStart = start;
		mEnd = end;
	}

	public void addToMap() {
		PolylineOptions line = new PolylineOptions().width(18).color(Color.rgb(0, 150, 255));
		for (LatLonPoint point : mPath.getPolyline()) {
			line.add(latLng(point));
		}
		mLine = mMap.addPolyline(line);
		mStartMarker = mMap.addMarker(new MarkerOptions().position(latLng(mStart)).title("起点"));
		mEndMarker = mMap.addMarker(new MarkerOptions().position(latLng(mEnd)).title("终点"));
	}

	public void removeFromMap() {
		if (mLine != null) {
			mLine.remove();
			mStartMarker.remove();
			mEndMarker.remove();
			mLine = null;
		}
	}

	/** Moves the camera so the start, the end and the whole path fit the map. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder().include(latLng(mStart)).include(latLng(mEnd));
		for (LatLonPoint point : mPath.getPolyline()) {
			builder.include(latLng(point));
		}
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
	}

	private static LatLng latLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
