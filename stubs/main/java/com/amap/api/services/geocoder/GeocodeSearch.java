// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): only the listener
// interface the app implements (no code of the app starts a geocode search).
package com.amap.api.services.geocoder;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int code);

		void onRegeocodeSearched(RegeocodeResult result, int code);
	}
}
