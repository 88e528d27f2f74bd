package com.garmevia.mobile.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackVideoTest extends Steps {

	/** A record's track, with the phone on the dash-cam, after 查看视频: the first video selected. */
	static Activity videos(String phone, int row) throws Exception {
		// Signing in through the file browser binds the phone to the dash-cam QR. The browser is
		// then finished and the host run before the record's track is opened.
		browser(signedIn(phone, AppServer.DEVICE_QR)).finish();
		Host.get().run();
		Activity track = track(row);
		track.findViewById(R.id.checkVideoBtn).performClick();
		// Six drawn map objects means the video stretch is on the map; the tests read index 5 as
		// that red polyline.
		Host.get().waitFor(() -> drawn(track).size() == 6, 15000);
		return track;
	}

	/** Selects a thumbnail of the gallery as Android does (Robolectric's shortcut would give no view). */
	static void select(Gallery gallery, int position) {
		// This is a JVM-wide system property, so once set it stays set for later tests in the same
		// run.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		gallery.setSelection(position);
	}

	@Test
	public void theDashCamsVideosOfTheTrackFillTheGalleryAndTheSelectedOnesStretchIsRed() throws Exception {
		Activity track = videos("13800000201", 25);
		Gallery gallery = (Gallery) track.findViewById(R.id.videoGallery);
		// The record at row 25 matches two dash-cam videos, starting 08:30:00 and 08:33:00.
		assertEquals(2, gallery.getCount());
		PolylineOptions video = (PolylineOptions) drawn(track).get(5);
		assertEquals(Color.RED, video.getColor());
		// 08:30:00 to 08:33:00: the track's points from 08:30:05 to 08:32:55
		assertEquals(35, video.getPoints().size());
		// From 08:30:05 to 08:32:55 is 170 s, which at one point every 5 s gives 170 / 5 + 1 = 35
		// points and an elapsed time of 2 min 50 s.
		assertEquals("00:02:50", text(track, R.id.mailsTimeTxt));
		assertEquals("2015-03-01 08:30:00", text(track, R.id.videoTimeTxt));
		// Waits until the selected thumbnail's bitmap has loaded at 160 px wide before changing
		// the selection.
		Host.get().waitFor(() -> ((BitmapDrawable) ((ImageView) gallery.getSelectedView().findViewById(R.id.image)).getDrawable())
				.getBitmap().getWidth() == 160, 10000);
		select(gallery, 1);
		Host.get().waitFor(() -> text(track, R.id.videoTimeTxt).equals("2015-03-01 08:33:00"), 10000);
		// After the second video is selected the map still holds six objects, so the old stretch
		// is replaced rather than added to.
		assertEquals(6, drawn(track).size());
	}

	@Test
	public void downloadVideoQueuesTheSelectedVideoWhichComesFromTheDashCam() throws Exception {
		Activity track = videos("13800000202", 25);
		track.findViewById(R.id.downloadVideobtn).performClick();
		Host.get().waitFor(() -> "已添加下载，请在下载列表查看".equals(toast()), 10000);
		// The confirming toast has shown, so the queued record is the first entry of the static
		// list.
		Async_record video = FTPContext.mDatalist.get(0);
		assertEquals("/drive_record/V150301_0830_00.mp4", video.name);
		// Waits for the success status, then compares the downloaded file byte for byte with the
		// dash-cam's copy.
		Host.get().waitFor(() -> video.status == Async_record.Status.succ.value, 15000);
		assertArrayEquals(Files.readAllBytes(Host.dashCam().file(video.name).toPath()), Files.readAllBytes(new File(video.path).toPath()));
	}

	@Test
	public void anEventVideoInsideARecordingHasItsStretchButIsNotInTheDriveRecordsSoItIsNotFound() throws Exception {
		// Row 24 is a record whose second video is an event clip lying inside a longer recording.
		Activity track = videos("13800000203", 24);
		Gallery gallery = (Gallery) track.findViewById(R.id.videoGallery);
		select(gallery, 1);
		Host.get().waitFor(() -> text(track, R.id.videoTimeTxt).equals("2015-03-02 10:16:10"), 10000);
		// 10:16:10 to 10:16:40, inside the 10:15:30 recording: the track's points from 10:16:15 to 10:16:35
		PolylineOptions video = (PolylineOptions) drawn(track).get(5);
		// Colour and point count are compared as one string so that a failure shows both; 10:16:15
		// to 10:16:35 at 5 s spacing is 20 / 5 + 1 = 5 points.
		assertEquals(Color.RED + " 5", video.getColor() + " " + video.getPoints().size());
		track.findViewById(R.id.downloadVideobtn).performClick();
		// The clip is drawn on the track, but downloading it ends in the not-found toast instead
		// of a queued record.
		Host.get().waitFor(() -> "文件不存在或已被删除".equals(toast()), 10000);
	}

	@Test
	public void aDownloadedPhotosPlaceIsMarkedWithThePhotoAndItsTime() throws Exception {
		Activity files = browser(signedIn("13800000204", AppServer.DEVICE_QR));
		Activity photos = folder(files, R.id.pics);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		// Ticks the first photo of the pictures folder and downloads it, then both screens are
		// left so fileInfo can open the downloaded file.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		photos.findViewById(R.id.download).performClick();
		photos.finish();
		files.finish();
		Host.get().run();
		Activity place = fileInfo();
		Host.get().waitFor(() -> drawn(place).size() == 1, 10000);
		MarkerOptions photo = (MarkerOptions) drawn(place).get(0);
		// The marker's title is the local path of the downloaded photo.
		assertEquals(FTPContext.mDatalist.get(0).path, photo.getTitle());
		// the EXIF position of P150302_101700.jpg
		assertArrayEquals(new double[] {31.4702, 121.39615}, new double[] {photo.getPosition().latitude, photo.getPosition().longitude}, 1e-4);
		View window = place.findViewById(R.id.mapView);
		// The info window shows 10:17 on 2 March 2015, the time that the photo's name
		// P150302_101700 carries.
		assertEquals("2015年3月2日 10:17", text(window, R.id.infoSnippet));
		assertEquals(640, ((BitmapDrawable) ((ImageView) window.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
		float zoom = zoom(place);
		place.findViewById(R.id.zoomInBtn).performClick();
		// One tap on zoom-in raises the map zoom by exactly 1.
		assertEquals(zoom + 1, zoom(place), 0);
	}

	@Test
	public void aScanThatFailedHalfwayAndIsTriedAgainShowsTheVideoOfTheSelectedThumbnail() throws Exception {
		// a thumbnail the dash-cam is still writing, listed between the track's two videos
		File thumbnails = Host.dashCam().file("/.thumbnail"), writing = new File(thumbnails, "V150301_0831_00_60.jpg.tmp");
		// Adding a file changes the folder's time, so the folder's time is saved here and restored
		// both right after the write and in finally.
		long day = thumbnails.lastModified();
		Files.write(writing.toPath(), new byte[0]);
		writing.setLastModified(new File(thumbnails, "V150301_0830_00_180.jpg").lastModified());
		thumbnails.setLastModified(day);
		try {
			browser(signedIn("13800000205", AppServer.DEVICE_QR)).finish();
			Host.get().run();
			Activity track = track(25);
			track.findViewById(R.id.checkVideoBtn).performClick();
			// With the half-written thumbnail present, the scan fails and the no-matching-video
			// toast appears.
			Host.get().waitFor(() -> "没有与当前轨迹对应的视频".equals(toast()), 15000);
		} finally {
			// Cleanup sits in finally so the dash-cam folder is back to normal even if the wait
			// times out.
			writing.delete();
			thumbnails.setLastModified(day);
		}
		// The same track screen is still on top. With the temp file gone, the second try fills the
		// gallery, and the second thumbnail selects the 08:33 video.
		Activity track = Host.get().top();
		track.findViewById(R.id.checkVideoBtn).performClick();
		Host.get().waitFor(() -> drawn(track).size() == 6, 15000);
		select((Gallery) track.findViewById(R.id.videoGallery), 1);
		Host.get().waitFor(() -> text(track, R.id.videoTimeTxt).equals("2015-03-01 08:33:00"), 10000);
	}

	@Test
	public void disconnectingTheThumbnailClientThatNeverConnectedEndsItsDownloadThreads() {
		// A fresh client has never connected, yet disConnect must still shut down the pool it was
		// handed.
		GFtpUtils.mFtpClient = new FTPClient();
		ExecutorService pool = Executors.newFixedThreadPool(5);
		GFtpUtils.mThreadPool = pool;
		GFtpUtils.disConnect();
		assertTrue(pool.isShutdown());
	}
}
