// Stand-in for the AMap map engine (com.amap.api.maps.CameraUpdateFactory): centre and zoom, one level
// in or out, or framing a LatLngBounds with padding in pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(CameraUpdate.LATLNG_ZOOM, target, zoom, null, 0);
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(CameraUpdate.ZOOM_BY, null, 1, null, 0);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(CameraUpdate.ZOOM_BY, null, -1, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(CameraUpdate.BOUNDS, null, 0, bounds, padding);
	}
}
