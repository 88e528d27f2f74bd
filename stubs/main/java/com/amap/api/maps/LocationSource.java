// Stand-in for the AMap map engine (com.amap.api.maps.LocationSource): what the app implements to feed
// the map's my-location layer; the map calls activate when the layer is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
