package com.garmevia.mobile.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.amap.api.maps.model.PolylineOptions;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRouteTest extends Steps {

	@Test
	public void aDownloadedVideosRouteIsTheDashCamsTrackWithTheVideosStretchRed() throws Exception {
		Activity track = TrackVideoTest.videos("13800000301", 25);
		track.findViewById(R.id.downloadVideobtn).performClick();
		track.finish();
		Host.get().run();
		Host.get().top().finish();
		Host.get().run();
		Activity route = fileInfo();
		Host.get().waitFor(() -> drawn(route).size() == 4, 15000);
		assertTrue(FTPContext.sFtpContext.directory.getMyLocalFilePath("/gps_rec/gps_20150301082500_20150301090000.txt").exists());
		PolylineOptions whole = (PolylineOptions) drawn(route).get(0), video = (PolylineOptions) drawn(route).get(1);
		assertArrayEquals(new int[] {Color.parseColor("#03b011"), Color.RED}, new int[] {whole.getColor(), video.getColor()});
		// the track has a point every 5 s from 08:25:00; the video runs from 08:30:00 for 180 s
		assertSame(whole.getPoints().get(61), video.getPoints().get(0));
		assertSame(whole.getPoints().get(97), video.getPoints().get(video.getPoints().size() - 1));
		assertEquals("00:35:00", text(route, R.id.timeTrackTxt));
		float zoom = zoom(route);
		route.findViewById(R.id.zoomOutBtn).performClick();
		assertEquals(zoom - 1, zoom(route), 0);
	}
}
