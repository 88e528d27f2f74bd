/*
 * Runs the app under Robolectric through the downloads tab. Files are picked in the device file
 * browser and downloaded from the simulated dash cam, and the tab's rows, taps and long presses
 * are checked against toasts, the intents sent out of the app, and files on storage. Other tests
 * seed records straight into the record store with record() before FTPContext.init or
 * FTPContext.load, so failed, unfinished and wrong-device entries can be checked without
 * downloading. Downloads run in the background, so each step waits on the shared Host with a time
 * limit. Lowering the dash cam's transfer rate keeps a download in progress, and setRate(0) is
 * called again before the test waits for it to finish.
 */
package com.garmevia.mobile.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.gps.PhotoPosActivity;
import com.garmevia.mobile.gps.VideoTrackActivity;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest extends Steps {
	/**
	 * The one Host every step uses to wait on conditions, run pending work, and read the top
	 * activity and the intents sent out of the app (h.outside, whose last element is the newest).
	 */
	final Host h = Host.get();

	@Test
	public void listsNewestFirstWithLiveProgressStopsRetriesAndOpens() throws Exception {
		// The second video is downloaded and finished first, so the throttled one started next is
		// the newer record.
		Activity ftp = folder(browser(main()), R.id.videos);
		download(ftp, 1);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		// A low rate keeps the next download in progress long enough to see a percentage in its
		// row.
		Host.dashCam().setRate(2048);
		download(ftp, 0);
		click(R.id.right);
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		String first = row(list, 0);
		// Newest first: the file started second is row 0 and shows its name and a percentage,
		// while the earlier one sits at row 1.
		assertTrue(first, first.matches("V150302_1015_30.mp4 \\d+%"));
		// Progress is live only if the row's text changes within 8 seconds while the tab stays
		// open.
		h.waitFor(() -> !row(list, 0).equals(first), 8000);
		// Tapping a downloading row stops it, and the row then ends with the retry label "重新下载"
		// (download again).
		tap(list, 0);
		h.waitFor(() -> row(list, 0).endsWith("重新下载"), 8000);
		Host.dashCam().setRate(0);
		// Tapping the stopped row retries with the toast "开始重新下载" (starting to download again),
		// and this time the row reaches "成功" (succeeded).
		tap(list, 0);
		assertEquals("开始重新下载", toast());
		h.waitFor(() -> row(list, 0).equals("V150302_1015_30.mp4 成功"), 10000);
		assertEquals("V150301_0830_00.mp4 成功", row(list, 1));
		// Tapping a finished row opens it with ACTION_VIEW. The opened file must match the
		// camera's file byte for byte.
		tap(list, 0);
		Intent view = h.outside.get(h.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " video/mp4", view.getAction() + " " + view.getType());
		assertArrayEquals(Files.readAllBytes(Host.dashCam().file("/drive_record/V150302_1015_30.mp4").toPath()),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void longPressManagesDownloadsInfoShareAndDelete() throws Exception {
		// compassOn(map) is asserted true while the map screen is open and false once it finishes.
		compass();
		Activity ftp = folder(browser(main()), R.id.pics);
		// A position of -1 selects every photo, so the record list holds all the photos plus the
		// one video downloaded next.
		download(ftp, -1);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		ftp.onBackPressed();
		h.run();
		ftp = folder(h.top(), R.id.videos);
		download(ftp, 0);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		click(R.id.right);
		ListView tab = (ListView) h.top().findViewById(R.id.listview);
		// Long-pressing row 1, a photo below the newest video, opens the manage screen.
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(1), 1, 1);
		h.run();
		Activity manage = h.top();
		ListView list = (ListView) manage.findViewById(R.id.listview);
		// For a photo, the info dialog's button opens PhotoPosActivity with a "pos" extra of two
		// decimals, whose integer parts are 31 and 121.
		manage.findViewById(R.id.info).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.infoBtn).performClick();
		h.run();
		assertTrue(h.top() instanceof PhotoPosActivity);
		assertTrue(h.top().getIntent().getStringExtra("pos").matches("31\\.\\d+,121\\.\\d+"));
		Activity map = h.top();
		assertTrue(compassOn(map));
		map.finish();
		h.run();
		assertFalse(compassOn(map));
		// With everything selected, share is refused because a video is included ("暂不支持分享视频":
		// sharing video is not supported yet).
		manage.findViewById(R.id.all_select).performClick();
		manage.findViewById(R.id.share).performClick();
		assertEquals("暂不支持分享视频", toast());
		// Clicking row 0 deselects the video, leaving the three photos. Share then sends one
		// ACTION_SEND_MULTIPLE, wrapped in the outgoing intent's EXTRA_INTENT.
		list.getChildAt(0).performClick();
		click(R.id.share);
		Intent send = h.outside.get(h.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		// Two clicks on select-all leave nothing selected, so the row click that follows selects
		// the video alone.
		manage.findViewById(R.id.all_select).performClick();
		manage.findViewById(R.id.all_select).performClick();
		list.getChildAt(0).performClick();
		manage.findViewById(R.id.info).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.infoBtn).performClick();
		h.run();
		assertTrue(h.top() instanceof VideoTrackActivity);
		// For a video, info opens VideoTrackActivity with its length in milliseconds (120000).
		assertEquals(120000, h.top().getIntent().getLongExtra("millSeconds", 0));
		h.top().finish();
		h.run();
		// The video's path is read before deleting, because mDatalist changes once the record is
		// gone.
		File video = new File(FTPContext.mDatalist.get(0).path);
		manage.findViewById(R.id.delete).performClick();
		// Confirming without ticking R.id.select drops only the record: the list falls from 4 to 3
		// rows and the video stays on disk.
		ShadowDialog.getLatestDialog().findViewById(R.id.dgRightBtn).performClick();
		h.run();
		assertEquals(3, list.getCount());
		assertTrue(video.exists());
		File photo = new File(FTPContext.mDatalist.get(0).path);
		manage.findViewById(R.id.all_select).performClick();
		manage.findViewById(R.id.delete).performClick();
		// Ticking R.id.select before confirming deletes the files as well. Emptying the list
		// returns to MainActivity, where R.id.warring is visible.
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dgRightBtn).performClick();
		h.run();
		assertFalse(photo.exists());
		assertTrue(h.top() instanceof MainActivity);
		assertEquals(View.VISIBLE, h.top().findViewById(R.id.warring).getVisibility());
	}

	/** A download the app was busy with when it ended is shown failed on the next start; a retry needs the connection. */
	@Test
	public void startMarksUnfinishedDownloadsFailedAndRetryNeedsTheDevice() {
		MainActivity main = main();
		// The seeded record is still in progress, as if the app had ended mid-download. It is
		// saved before FTPContext.init reads the store.
		record("/drive_record/V150301_0833_00.mp4", DashCam.DEVICE_ID, Async_record.Status.progess);
		FTPContext.init(h);
		click(R.id.async);
		ListView list = (ListView) main.findViewById(R.id.listview);
		assertEquals("V150301_0833_00.mp4 重新下载", row(list, 0));
		// No device is connected, so the retry is refused with the connect-cut message.
		tap(list, 0);
		assertEquals(main.getString(R.string.ftp_info_connect_cut), toast());
	}

	@Test
	public void retryOnlyOnTheDeviceTheFileCameFrom() {
		MainActivity main = main();
		// The record belongs to a device ID other than DashCam.DEVICE_ID, the device this test
		// connects to through the file browser.
		record("/drive_photo/P150301_083500.jpg", "LEX150301FFFFFF", Async_record.Status.faild);
		FTPContext.init(h);
		folder(browser(main), R.id.pics).findViewById(R.id.right).performClick();
		h.run();
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		tap(list, 0);
		// The retry is refused with "文件与设备不匹配" (file does not match the device), and the row keeps
		// its retry label.
		assertEquals("文件与设备不匹配", toast());
		assertEquals("P150301_083500.jpg 重新下载", row(list, 0));
	}

	@Test
	public void shareAndInfoRefuseUnfinishedFiles() {
		MainActivity main = main();
		// The record is failed and FTPContext.load() reads it without a device connection, so the
		// manage screen sees an unfinished file.
		record("/drive_photo/P150301_084000.jpg", DashCam.DEVICE_ID, Async_record.Status.faild);
		FTPContext.load();
		click(R.id.async);
		ListView tab = (ListView) main.findViewById(R.id.listview);
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(0), 0, 0);
		h.run();
		h.top().findViewById(R.id.share).performClick();
		// Share refuses with "不能分享未下载成功的文件！" (cannot share files not downloaded successfully), and
		// info refuses with "文件未下载完成！" (file not finished downloading).
		assertEquals("不能分享未下载成功的文件！", toast());
		h.top().findViewById(R.id.info).performClick();
		assertEquals("文件未下载完成！", toast());
	}

	/** A photo still downloading shows its ring and the thumbnail the file screen fetched, on the tab and on the manage screen. */
	@Test
	public void aDownloadingPhotoShowsItsRingAndThumbnail() {
		Activity ftp = folder(browser(main()), R.id.pics);
		// The file screen stores fetched thumbnails under GarmeVia/<device id>/.thumbnail. The
		// wait lets all three finish before the download starts.
		File thumbs = new File(Environment.getExternalStorageDirectory(), "GarmeVia/" + DashCam.DEVICE_ID + "/.thumbnail");
		h.waitFor(() -> Stream.of("P150301_083500", "P150301_084000", "P150302_101700").allMatch(p -> new File(thumbs, p + ".jpg").exists()), 10000);
		Host.dashCam().setRate(256);
		download(ftp, 0);
		click(R.id.right);
		ListView tab = (ListView) h.top().findViewById(R.id.listview);
		// A non-null toDraw means the progress ring has something to draw.
		assertNotNull(((Circle_view_percent) tab.getChildAt(0).findViewById(R.id.percent)).toDraw);
		h.waitFor(() -> thumbnail(tab), 5000);
		assertTrue(row(tab, 0).endsWith("%"));
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(0), 0, 0);
		h.run();
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		h.waitFor(() -> thumbnail(list), 5000);
		assertTrue(row(list, 0).endsWith("%"));
		// Resetting the rate and waiting for the count to reach 0 keeps the download from running
		// past the end of the test.
		Host.dashCam().setRate(0);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
	}

	/** Records of a file without an extension and of a video in a folder with a dot list on the tab and on the manage screen. */
	@Test
	public void listsFilesWithoutExtensionAndInDottedFolders() throws Exception {
		MainActivity main = main();
		// A name with no dot still lists. The row shows only the part after the last slash.
		record("/drive_photo/P150301_083500", DashCam.DEVICE_ID, Async_record.Status.faild);
		Thread.sleep(5); // the newer record lists first
		// The dot in the folder name must not be taken as the start of an extension: the row shows
		// just "V150301_0830_00.mp4".
		record("/drive.old/V150301_0830_00.mp4", DashCam.DEVICE_ID, Async_record.Status.faild);
		FTPContext.load();
		click(R.id.async);
		ListView tab = (ListView) main.findViewById(R.id.listview);
		assertEquals("V150301_0830_00.mp4 重新下载", row(tab, 0));
		assertEquals("P150301_083500 重新下载", row(tab, 1));
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(0), 0, 0);
		h.run();
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		assertEquals("P150301_083500 重新下载", row(list, 1));
	}

	/**
	 * True once row 0's image is a bitmap 160 pixels wide. The waits take this as the fetched
	 * thumbnail replacing whatever the row showed first.
	 */
	private static boolean thumbnail(ListView list) {
		Drawable d = ((ImageView) list.getChildAt(0).findViewById(R.id.img)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 160;
	}

	/** Selects the file at position (-1: all) and downloads it. */
	private static void download(Activity ftp, int position) {
		if (position < 0) {
			ftp.findViewById(R.id.all_select).performClick();
		} else {
			((GridView) ftp.findViewById(R.id.gridview)).performItemClick(null, position, 0);
		}
		click(R.id.download);
	}

	/**
	 * startTime is the save time, so a record saved later lists above earlier ones. The local path
	 * is external storage plus "GarmeVia/" plus deviceId plus name; for example,
	 * "/drive_photo/P150301_084000.jpg" maps to GarmeVia/<id>/drive_photo/P150301_084000.jpg.
	 * Records must be saved before FTPContext.init or load reads the store.
	 */
	private void record(String name, String deviceId, Async_record.Status status) {
		Async_record r = new Async_record();
		r.name = name;
		r.deviceID = deviceId;
		r.path = new File(Environment.getExternalStorageDirectory(), "GarmeVia/" + deviceId + name).getPath();
		r.startTime = System.currentTimeMillis();
		r.status = status.value;
		AsynRecordDao.save(r);
	}
}
