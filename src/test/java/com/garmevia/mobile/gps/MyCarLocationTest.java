/*
 * Robolectric tests of the car location screen. The car is shown as one marker titled as parked,
 * with the last-seen date as its snippet. That date and position are kept in the
 * TuHuConfig.PREFE_DEFAULT_CAR_LOC preference as "date,lat,long". When the location request fails,
 * or its position cannot be read as JSON, the screen falls back to the saved value and toasts.
 * Other tests check the go button's route from a location fix and that the compass listens only
 * while the screen is shown.
 */
package com.garmevia.mobile.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.info.AboutActivity;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyCarLocationTest extends Steps {

	@Test
	public void carLocationMarksTheCarAndGoDrawsTheWalkingRouteFromMyLocation() throws Exception {
		signedIn("13800140001", AppServer.DEVICE_QR);
		click(R.id.car_location);
		Activity screen = Host.get().top();
		MapView view = (MapView) screen.findViewById(R.id.mapView);
		AMap map = view.getMap();
		// The marker appears once the location answer has been handled.
		Host.get().waitFor(() -> map.getMapScreenMarkers().size() == 1, 10000);
		// Asks the server for the same location, so the test knows the date and position the app
		// received. pos is itself a JSON string.
		JSONObject car = post("/api/Car/Location", "{deviceNo:'" + AppServer.DEVICE_NO + "'}");
		JSONObject pos = new JSONObject(car.getString("pos"));
		assertCar(map, car.getString("date"));
		assertEquals(car.getString("date") + "," + pos.getDouble("lat") + "," + pos.getDouble("long"),
				PreferenceUtil.getString(screen, TuHuConfig.PREFE_DEFAULT_CAR_LOC, null));
		View go = screen.findViewById(R.id.goBtn);
		// This first click comes before any fix. After the simulated fix, a second click draws the
		// route.
		go.performClick();
		Location me = new Location(LocationManager.NETWORK_PROVIDER);
		// The phone is placed 0.004° north and 0.003° west of the car.
		me.setLatitude(pos.getDouble("lat") + 0.004);
		me.setLongitude(pos.getDouble("long") - 0.003);
		me.setAccuracy(25);
		me.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
		Host.get().run();
		assertEquals(me.getLatitude(), map.getMyLocation().getLatitude(), 0);
		go.performClick();
		Host.get().run();
		assertEquals(View.INVISIBLE, go.getVisibility());
		assertCar(map, car.getString("date"));
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		// The centre pixel of the drawn map has the route's colour.
		assertEquals(Color.rgb(0, 150, 255), picture.getPixel(view.getWidth() / 2, view.getHeight() / 2));
	}

	@Test
	public void failedLocationRequestShowsTheCarWhereItWasLastSeen() throws Exception {
		String date = parked("13800140002");
		// With no network before the screen opens, the marker comes from the saved preference.
		shadowOf((ConnectivityManager) Host.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.car_location);
		assertCar(((MapView) Host.get().top().findViewById(R.id.mapView)).getMap(), date);
		assertEquals("获取最新位置失败，当前为最后一次停车位置！", toast());
	}

	@Test
	public void aPositionThatIsNoJsonShowsTheCarWhereItWasLastSeen() throws Exception {
		String date = parked("13800140003");
		// the server answers the position as "lat,long" text
		HttpServer http = ReflectionHelpers.getField(Host.server(), "http");
		http.createContext("/api/Car/Location", ex -> {
			byte[] answer = "{\"code\":1,\"pos\":\"31.2,121.4\",\"date\":\"2015-03-01 09:00:00\",\"isNew\":true}"
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		try {
			click(R.id.car_location);
			Activity screen = Host.get().top();
			Host.get().waitFor(() -> "获取最新位置失败，当前为最后一次停车位置！".equals(toast()), 10000);
			assertCar(((MapView) screen.findViewById(R.id.mapView)).getMap(), date);
		} finally {
			http.removeContext("/api/Car/Location");
		}
	}

	@Test
	public void theCompassOfTheCarScreenListensOnlyWhileTheScreenIsShown() throws Exception {
		compass();
		signedIn("13800140004", AppServer.DEVICE_QR);
		click(R.id.car_location);
		Activity screen = Host.get().top();
		assertTrue(compassOn(screen));
		// Covering the screen with another activity stops its compass, and finishing that activity
		// starts it again.
		start(AboutActivity.class);
		assertFalse(compassOn(screen));
		Host.get().top().finish();
		Host.get().run();
		assertTrue(compassOn(screen));
	}

	/** Signs in, opens the car's screen once so the phone keeps where the car was last seen, and goes back: that date. */
	private static String parked(String phone) throws Exception {
		MainActivity main = signedIn(phone, AppServer.DEVICE_QR);
		main.findViewById(R.id.car_location).performClick();
		// Waits until the screen has saved the car's last-seen location.
		Host.get().waitFor(() -> PreferenceUtil.getString(main, TuHuConfig.PREFE_DEFAULT_CAR_LOC, null) != null, 10000);
		// The date is the first comma-separated field.
		String date = PreferenceUtil.getString(main, TuHuConfig.PREFE_DEFAULT_CAR_LOC, null).split(",")[0];
		Host.get().top().finish();
		Host.get().run();
		return date;
	}

	/**
	 * Fails unless there is exactly one marker, with the parked title and this date as its
	 * snippet.
	 */
	private static void assertCar(AMap map, String date) {
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals("停车中", markers.get(0).getTitle());
		assertEquals(date, markers.get(0).getSnippet());
	}
}
