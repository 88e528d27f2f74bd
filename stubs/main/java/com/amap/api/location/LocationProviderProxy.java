// Stand-in for the AMap location SDK (com.amap.api.location.LocationProviderProxy): the name of its
// network ("lbs") provider.
package com.amap.api.location;

public final class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
