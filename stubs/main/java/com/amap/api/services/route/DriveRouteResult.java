// Stand-in for the AMap search SDK (com.amap.api.services.route.DriveRouteResult): named by
// RouteSearch.OnRouteSearchListener only; this stand-in plans no driving routes.
package com.amap.api.services.route;

public class DriveRouteResult {
	DriveRouteResult() {
	}
}
