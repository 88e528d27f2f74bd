// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): named by
// GeocodeSearch.OnGeocodeSearchListener only.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
