// Stand-in for the AMap search SDK (com.amap.api.services.route.BusRouteResult): named by
// RouteSearch.OnRouteSearchListener only; this stand-in plans no bus routes.
package com.amap.api.services.route;

public class BusRouteResult {
	BusRouteResult() {
	}
}
