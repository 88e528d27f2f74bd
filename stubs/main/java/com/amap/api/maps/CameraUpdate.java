// Stand-in for the AMap map engine (com.amap.api.maps.CameraUpdate): one camera move made by
// CameraUpdateFactory, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final int LATLNG_ZOOM = 0;
	static final int ZOOM_BY = 1;
	static final int BOUNDS = 2;

	final int mType;
	final LatLng mTarget;
	final float mZoom;
	final LatLngBounds mBounds;
	final int mPadding;

	CameraUpdate(int type, LatLng target, float zoom, LatLngBounds bounds, int padding) {
		mType = type;
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}
}
