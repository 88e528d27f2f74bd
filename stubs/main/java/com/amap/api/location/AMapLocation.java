// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a fix handed to the app by
// LocationManagerProxy; an android.location.Location whose network fixes carry the provider "lbs".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
