// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener): a LocationListener
// that also takes the AMapLocation fixes of LocationManagerProxy.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
