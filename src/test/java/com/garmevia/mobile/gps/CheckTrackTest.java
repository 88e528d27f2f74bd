/*
 * Robolectric tests of the track screen opened from a drive record. They check the lines and
 * markers drawn on the map, the panel's time, distance and average speed, the zoom and my-location
 * buttons, the need for a hotspot before videos play, that the compass stops when the screen is
 * left, and that an empty track file kept on the phone draws nothing. Screens are reached through
 * Steps helpers: track(n) opens record n, and drawn() lists what was put on the map, in order.
 * Server calls are counted through Host.server().calls().
 */
package com.garmevia.mobile.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.XListView;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CheckTrackTest extends Steps {

	@Test
	public void aRecordsTrackIsDrawnGreenAndDottedWhereCutBetweenStartAndEndWithItsPanel() throws Exception {
		signedIn("13800000101", AppServer.DEVICE_QR);
		// Calls made before the track opens are left out of the slice taken later.
		int calls = Host.server().calls().size();
		Activity track = track(25);
		List<Object> shown = drawn(track);
		// The drawn order is: the first solid line, the dotted cut, the second solid line, then
		// the start and end markers.
		PolylineOptions a = (PolylineOptions) shown.get(0), cut = (PolylineOptions) shown.get(1), b = (PolylineOptions) shown.get(2);
		int green = Color.parseColor("#03b011");
		assertArrayEquals(new int[] {green, green, green}, new int[] {a.getColor(), cut.getColor(), b.getColor()});
		assertArrayEquals(new boolean[] {false, true, false}, new boolean[] {a.isDottedLine(), cut.isDottedLine(), b.isDottedLine()});
		// The pieces share the very LatLng objects at each join, not equal copies.
		assertSame(last(a), cut.getPoints().get(0));
		assertSame(last(cut), b.getPoints().get(0));
		assertSame(a.getPoints().get(0), ((MarkerOptions) shown.get(3)).getPosition());
		assertSame(last(b), ((MarkerOptions) shown.get(4)).getPosition());
		// the panel: the record's km, its time (one point every 5 s) and their average speed
		int seconds = (a.getPoints().size() + cut.getPoints().size() + b.getPoints().size() - 3) * 5;
		// The three lines share two join points, and n points span n−1 intervals of 5 s, hence the
		// minus 3. For example, 10 + 2 + 10 points give 19 intervals, 95 s, shown as 00:01:35.
		assertEquals(String.format("00:%02d:%02d", seconds / 60, seconds % 60), text(track, R.id.timeTrackTxt));
		double km = Double.parseDouble(text(track, R.id.mailsTrackTxt).replace("km", ""));
		// The average speed is km × 3600 / seconds, rounded by keepTwo.
		assertEquals(MilesUtil.keepTwo(km * 3600 / seconds) + "km/h", text(track, R.id.avspeedTrackTxt));
		// opened again, the track unzipped the first time is read without downloading it again
		click(R.id.leftBtn);
		openRecord((XListView) Host.get().top().findViewById(R.id.tracksList), 25);
		List<String> made = Host.server().calls().subList(calls, Host.server().calls().size());
		// Across both openings, the track's archive was requested exactly once.
		assertEquals(1, Collections.frequency(made, "/track/" + AppServer.DEVICE_NO + "_20150301082500"));
	}

	@Test
	public void zoomInZoomsInZoomOutZoomsOutAndMyLocationGoesToTheFix() throws Exception {
		signedIn("13800000102", AppServer.DEVICE_QR);
		Activity track = track(25);
		AMap map = map(track);
		float zoom = zoom(track);
		assertEquals("+", text(track, R.id.zoomInBtn));
		track.findViewById(R.id.zoomInBtn).performClick();
		// Each zoom button changes the level by exactly one.
		assertEquals(zoom + 1, zoom(track), 0);
		assertEquals("-", text(track, R.id.zoomOutBtn));
		track.findViewById(R.id.zoomOutBtn).performClick();
		assertEquals(zoom, zoom(track), 0);
		// This click comes before any fix. The second click, after the fix, centres the map on it
		// at level 17.
		track.findViewById(R.id.myLocBtn).performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf((LocationManager) track.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.get().run();
		track.findViewById(R.id.myLocBtn).performClick();
		// The camera target is read from the map's private field.
		LatLng target = ReflectionHelpers.getField(map, "mTarget");
		assertArrayEquals(new double[] {31.2304, 121.4737, 17}, new double[] {target.latitude, target.longitude,
				zoom(track)}, 1e-9);
	}

	@Test
	public void aTracksVideosNeedThePhoneConnectedToTheDashCam() throws Exception {
		signedIn("13800000103", AppServer.DEVICE_QR);
		Activity track = track(25);
		track.findViewById(R.id.checkVideoBtn).performClick();
		Host.get().waitFor(() -> "没有连接设备热点，请先连接热点再来尝试".equals(toast()), 10000);
		// Without the hotspot, the video view stays hidden.
		assertEquals(View.GONE, track.findViewById(R.id.headVideo).getVisibility());
	}

	@Test
	public void theCompassOfTheTrackScreenStopsWhenTheScreenIsLeft() throws Exception {
		compass();
		signedIn("13800000104", AppServer.DEVICE_QR);
		Activity track = track(25);
		assertTrue(compassOn(track));
		click(R.id.leftBtn);
		assertFalse(compassOn(track));
	}

	@Test
	public void anEmptyTrackFileKeptOnThePhoneTakesTheProgressAway() throws Exception {
		signedIn("13800000105", AppServer.DEVICE_QR);
		// the folder the 1 March track was unzipped to, holding an empty file
		File kept = FTPContext.getDirectoryById(AppServer.DEVICE_NO)
				.getMyLocalFilePath("/gps_rec/" + AppServer.DEVICE_NO + "_20150301082500/track.txt");
		Files.write(kept.toPath(), new byte[0]);
		XListView list = records();
		// Pulling up loads more rows. The count goes from 12 to 22, then to 27 when the last page
		// is short.
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 22, 10000);
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 27, 10000);
		// The item click is given the view that scrolledTo laid out for position 25.
		list.performItemClick(scrolledTo(list, 25), 25, list.getItemIdAtPosition(25));
		// After the progress dialog closes, nothing has been drawn.
		Host.get().waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(0, drawn(Host.get().top()).size());
	}

	private static LatLng last(PolylineOptions line) {
		return line.getPoints().get(line.getPoints().size() - 1);
	}
}
