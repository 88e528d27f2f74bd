// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeAddress): the formatted
// address of a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private String mFormatAddress;

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public void setFormatAddress(String formatAddress) {
		mFormatAddress = formatAddress;
	}
}
