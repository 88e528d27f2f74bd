package com.garmevia.mobile.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.gps.PhotoPosActivity;
import com.garmevia.mobile.gps.VideoTrackActivity;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
	final Host h = Host.get();

	/** The download records outlive a test method with the app's statics: each method starts as a fresh install. */
	@Before
	public void freshInstall() {
		for (Async_record r : AsynRecordDao.getAll()) {
			AsynRecordDao.delete(r);
		}
		FTPContext.init(h);
		Host.dashCam().setRate(0);
	}

	@Test
	public void listsNewestFirstWithLiveProgressStopsRetriesAndOpens() throws Exception {
		Activity ftp = Steps.browse(Steps.main(), R.id.videos);
		Steps.download(ftp, 1);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		Host.dashCam().setRate(2048);
		Steps.download(ftp, 0);
		ftp.findViewById(R.id.right).performClick();
		h.run();
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		String first = Steps.row(list, 0);
		assertTrue(first, first.matches("V150302_1015_30.mp4 \\d+%"));
		h.waitFor(() -> !Steps.row(list, 0).equals(first), 8000);
		Steps.tap(list, 0);
		h.waitFor(() -> Steps.row(list, 0).endsWith("重新下载"), 8000);
		Host.dashCam().setRate(0);
		Steps.tap(list, 0);
		assertEquals("开始重新下载", Steps.toast());
		h.waitFor(() -> Steps.row(list, 0).equals("V150302_1015_30.mp4 成功"), 10000);
		assertEquals("V150301_0830_00.mp4 成功", Steps.row(list, 1));
		Steps.tap(list, 0);
		Intent view = h.outside.get(h.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " video/mp4", view.getAction() + " " + view.getType());
		assertArrayEquals(Files.readAllBytes(Host.dashCam().file("/drive_record/V150302_1015_30.mp4").toPath()),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void longPressManagesDownloadsInfoShareAndDelete() throws Exception {
		MainActivity main = Steps.main();
		Activity ftp = Steps.browse(main, R.id.pics);
		Steps.download(ftp, -1);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		ftp.onBackPressed();
		h.run();
		h.top().findViewById(R.id.videos).performClick();
		h.run();
		ftp = h.top();
		h.waitFor(() -> ((GridView) h.top().findViewById(R.id.gridview)).getCount() > 0, 15000);
		Steps.download(ftp, 0);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		ftp.findViewById(R.id.right).performClick();
		h.run();
		ListView tab = (ListView) h.top().findViewById(R.id.listview);
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(1), 1, 1);
		h.run();
		Activity manage = h.top();
		ListView list = (ListView) manage.findViewById(R.id.listview);
		manage.findViewById(R.id.info).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.infoBtn).performClick();
		h.run();
		assertTrue(h.top() instanceof PhotoPosActivity);
		assertTrue(h.top().getIntent().getStringExtra("pos").matches("31\\.\\d+,121\\.\\d+"));
		h.top().finish();
		h.run();
		manage.findViewById(R.id.all_select).performClick();
		manage.findViewById(R.id.share).performClick();
		assertEquals("暂不支持分享视频", Steps.toast());
		list.getChildAt(0).performClick();
		manage.findViewById(R.id.share).performClick();
		h.run();
		Intent send = h.outside.get(h.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		manage.findViewById(R.id.all_select).performClick();
		manage.findViewById(R.id.all_select).performClick();
		list.getChildAt(0).performClick();
		manage.findViewById(R.id.info).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.infoBtn).performClick();
		h.run();
		assertTrue(h.top() instanceof VideoTrackActivity);
		assertEquals(120000, h.top().getIntent().getLongExtra("millSeconds", 0));
		h.top().finish();
		h.run();
		File video = new File(FTPContext.mDatalist.get(0).path);
		manage.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dgRightBtn).performClick();
		h.run();
		assertEquals(3, list.getCount());
		assertTrue(video.exists());
		File photo = new File(FTPContext.mDatalist.get(0).path);
		manage.findViewById(R.id.all_select).performClick();
		manage.findViewById(R.id.delete).performClick();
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
		MainActivity main = Steps.main();
		record("/drive_record/V150301_0833_00.mp4", DashCam.DEVICE_ID, Async_record.Status.progess);
		FTPContext.init(h);
		main.findViewById(R.id.async).performClick();
		h.run();
		ListView list = (ListView) main.findViewById(R.id.listview);
		assertEquals("V150301_0833_00.mp4 重新下载", Steps.row(list, 0));
		Steps.tap(list, 0);
		assertEquals(main.getString(R.string.ftp_info_connect_cut), Steps.toast());
	}

	@Test
	public void retryOnlyOnTheDeviceTheFileCameFrom() {
		MainActivity main = Steps.main();
		record("/drive_photo/P150301_083500.jpg", "LEX150301FFFFFF", Async_record.Status.faild);
		FTPContext.init(h);
		Steps.browse(main, R.id.pics).findViewById(R.id.right).performClick();
		h.run();
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		Steps.tap(list, 0);
		assertEquals("文件与设备不匹配", Steps.toast());
		assertEquals("P150301_083500.jpg 重新下载", Steps.row(list, 0));
	}

	@Test
	public void shareAndInfoRefuseUnfinishedFiles() {
		MainActivity main = Steps.main();
		record("/drive_photo/P150301_084000.jpg", DashCam.DEVICE_ID, Async_record.Status.faild);
		FTPContext.load();
		main.findViewById(R.id.async).performClick();
		h.run();
		ListView tab = (ListView) main.findViewById(R.id.listview);
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(0), 0, 0);
		h.run();
		h.top().findViewById(R.id.share).performClick();
		assertEquals("不能分享未下载成功的文件！", Steps.toast());
		h.top().findViewById(R.id.info).performClick();
		assertEquals("文件未下载完成！", Steps.toast());
	}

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
