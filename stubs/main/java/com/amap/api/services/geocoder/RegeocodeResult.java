// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeResult): the answer of a
// reverse geocode, holding its address.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress mAddress;

	public RegeocodeResult(RegeocodeAddress address) {
		mAddress = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
