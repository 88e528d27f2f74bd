/*
 * Checks that loading a route file of JSON lines gives a polyline with one point per line in file
 * order, and that an empty file loads as null.
 */
package com.garmevia.mobile.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.model.LatLng;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.bean.RoutineData;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteFileTest extends Steps {

	@Test
	public void aRouteStartsAtItsFirstPointAndAFileWithoutPointsIsNoRoute() throws Exception {
		File file = new File(Host.get().getCacheDir(), "route.txt");
		// Three points 5 s apart; the third has type lbs, yet the test still expects all 3 points.
		Files.writeString(file.toPath(), point(1000, 30.1, "gps") + point(6000, 30.2, "gps") + point(11000, 30.3, "lbs"));
		List<LatLng> points = load(file).polyline.getPoints();
		assertEquals(3, points.size());
		assertEquals(30.1, points.get(0).latitude, 0);
		Files.writeString(file.toPath(), "");
		// Overwriting the same file with nothing makes the loader return null, not an empty route.
		assertNull(load(file));
	}

	private static String point(long time, double lat, String type) {
		// Each point is one JSON object ending in a newline; longitude is fixed at 120.1.
		return "{\"mTime\":" + time + ",\"mLatitude\":" + lat + ",\"mLongitude\":120.1,\"type\":\"" + type + "\"}\n";
	}

	private static RoutineData load(File file) {
		// Calls the loader's background method directly on the test thread, with arguments built
		// from the file path.
		return new RoutineDataLoader(Host.get(), RoutineDataLoader.buildArgs(file.getPath())).loadInBackground();
	}
}
