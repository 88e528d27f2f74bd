/*
 * Covers the route screen opened for one dash-cam video. After a video is downloaded, fileInfo
 * shows the whole track in green and the video's stretch in red. When a video's track file on the
 * phone is empty, opening its route draws nothing and closes the progress dialog. route() writes
 * that empty track file, and removeEmptyTrack deletes it after every test.
 */
package com.garmevia.mobile.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.amap.api.maps.model.PolylineOptions;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoRouteTest extends Steps {

	@Test
	public void aDownloadedVideosRouteIsTheDashCamsTrackWithTheVideosStretchRed() throws Exception {
		// Reuses TrackVideoTest's setup and queues the 08:30 video. It then finishes the track and
		// the screen beneath it, so that fileInfo opens the downloaded file.
		Activity track = TrackVideoTest.videos("13800000301", 25);
		track.findViewById(R.id.downloadVideobtn).performClick();
		track.finish();
		Host.get().run();
		Host.get().top().finish();
		Host.get().run();
		Activity route = fileInfo();
		Host.get().waitFor(() -> drawn(route).size() == 4, 15000);
		// The track file for 08:25 to 09:00 must have been fetched to the phone along with the
		// video.
		assertTrue(FTPContext.sFtpContext.directory.getMyLocalFilePath("/gps_rec/gps_20150301082500_20150301090000.txt").exists());
		PolylineOptions whole = (PolylineOptions) drawn(route).get(0), video = (PolylineOptions) drawn(route).get(1);
		assertArrayEquals(new int[] {Color.parseColor("#03b011"), Color.RED}, new int[] {whole.getColor(), video.getColor()});
		// the track has a point every 5 s from 08:25:00; the video runs from 08:30:00 for 180 s
		assertSame(whole.getPoints().get(61), video.getPoints().get(0));
		// Index 61 is 61 × 5 = 305 s after 08:25:00, i.e. 08:30:05, and index 97 is 485 s after,
		// i.e. 08:33:05. assertSame shows that the red stretch reuses the whole track's point
		// objects.
		assertSame(whole.getPoints().get(97), video.getPoints().get(video.getPoints().size() - 1));
		// 35 minutes is the 08:25:00 to 09:00:00 span named in the track file.
		assertEquals("00:35:00", text(route, R.id.timeTrackTxt));
		float zoom = zoom(route);
		route.findViewById(R.id.zoomOutBtn).performClick();
		assertEquals(zoom - 1, zoom(route), 0);
	}

	@Test
	public void anEmptyTrackFileTakesTheProgressAway() throws Exception {
		Activity route = route();
		Host.get().waitFor(() -> "轨迹文件获取成功，正在初始化！".equals(toast()), 10000);
		// The progress dialog must close even though the empty file leaves nothing to draw.
		Host.get().waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(0, drawn(route).size());
	}

	@Test
	public void theCompassOfTheRouteScreenStopsWhenTheScreenIsLeft() throws Exception {
		// The compass is set up before the route screen starts; leaving the screen must turn it
		// off again.
		compass();
		Activity route = route();
		assertTrue(compassOn(route));
		route.finish();
		Host.get().run();
		assertFalse(compassOn(route));
	}

	@After
	public void removeEmptyTrack() {
		// Deleting after each test keeps the empty track file from being found by a later test.
		empty().delete();
	}

	private static File empty() {
		return FTPContext.getDirectoryById(DashCam.DEVICE_ID).getMyLocalFilePath("/gps_rec/gps_20150301082000_20150301090000.txt");
	}

	/** The route screen of the dash-cam's video V150301_0830_00.mp4 (180 s), an empty track file of its time on the phone. */
	private static Activity route() throws Exception {
		File empty = empty();
		// The folders are made first, since Files.write does not create missing parent folders.
		empty.getParentFile().mkdirs();
		Files.write(empty.toPath(), new byte[0]);
		Host.get().startActivity(new Intent(Host.get(), VideoTrackActivity.class).putExtra("name", "V150301_0830_00.mp4")
				.putExtra("millSeconds", 180000L).putExtra("deviceId", DashCam.DEVICE_ID).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Host.get().run();
		return Host.get().top();
	}
}
