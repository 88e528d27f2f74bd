// Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy): hands requests on to
// android.location.LocationManager ("lbs" is the network provider, joined by GPS when setGpsEnable(true))
// and gives the listener each fix as an AMapLocation on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager mManager;
	private boolean mGpsEnable;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = mListeners.get(listener);
		if (forward == null) {
			forward = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Coordinates pass through as Android gives them, while AMap's own SDK reports
					// fixes in China in GCJ-02.
					AMapLocation fix = new AMapLocation(location);
					if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
						fix.setProvider(LocationProviderProxy.AMapNetwork);
					}
					listener.onLocationChanged(fix);
				}

				@Override
				public void onStatusChanged(String name, int status, Bundle extras) {
					listener.onStatusChanged(name, status, extras);
				}

				@Override
				public void onProviderEnabled(String name) {
					listener.onProviderEnabled(name);
				}

				@Override
				public void onProviderDisabled(String name) {
					listener.onProviderDisabled(name);
				}
			};
			mListeners.put(listener, forward);
		}
		if (LocationProviderProxy.AMapNetwork.equals(provider)) {
			// Android's network provider stands in for AMap's network positioning; with GPS on,
			// both providers feed one forwarder, so fixes from each reach the listener in turn.
			mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
			if (mGpsEnable) {
				mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
			}
		} else {
			mManager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mManager.removeUpdates(forward);
		}
	}

	/** Stops every request made through this proxy. */
	public void destroy() {
		for (LocationListener forward : mListeners.values()) {
			mManager.removeUpdates(forward);
		}
		mListeners.clear();
	}
}
