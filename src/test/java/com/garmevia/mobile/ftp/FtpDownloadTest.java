package com.garmevia.mobile.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FtpDownloadTest extends Steps {

	@Test
	public void selectedFilesDownloadOnceIntoTheDeviceFolderAndShowInTheDownloadsTab() {
		Activity ftp = FtpBrowserTest.open(browser(main()), R.id.videos, "V150302_1015_30.mp4", "V150301_0830_00.mp4", "V150301_0833_00.mp4");
		GridView grid = (GridView) ftp.findViewById(R.id.gridview);
		// The item click picks the second file, and clicking the third cell's image adds it to the
		// selection.
		grid.performItemClick(null, 1, 1);
		grid.getChildAt(2).findViewById(R.id.img).performClick();
		ftp.findViewById(R.id.download).performClick();
		Host.get().waitFor(() -> done("/drive_record/V150301_0830_00.mp4") && done("/drive_record/V150301_0833_00.mp4"), 10000);
		// The queue length once both downloads have finished.
		int queued = FTPContext.mDatalist.size();
		grid.performItemClick(null, 1, 1);
		ftp.findViewById(R.id.download).performClick();
		// Downloading a file that already finished adds no new record.
		assertEquals(queued, FTPContext.mDatalist.size());
		// The right tab lists downloads. Row 0 shows the success label.
		click(R.id.right);
		ListView rows = (ListView) Host.get().top().findViewById(R.id.listview);
		TextView state = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.status_txt);
		assertEquals("成功", state.getText().toString());
	}

	@Test
	public void announcedFileIsOfferedAndDownloadedOnYes() throws Exception {
		browser(main());
		// The dash cam announces a new photo, and the app offers it in a Dialog_Choose_Info. The
		// right button accepts the offer.
		Host.dashCam().announce("/drive_photo/P150302_101700.jpg");
		Host.get().waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Choose_Info, 10000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dgRightBtn).performClick();
		Host.get().waitFor(() -> done("/drive_photo/P150302_101700.jpg"), 10000);
		assertEquals("P150302_101700.jpg", record("/drive_photo/P150302_101700.jpg").getFile().file.getName());
	}

	@Test
	public void aFileGoneFromTheCardFailsAndIsQueuedAgainLater() {
		Activity ftp = FtpBrowserTest.open(browser(main()), R.id.videos, "V150302_1015_30.mp4", "V150301_0830_00.mp4", "V150301_0833_00.mp4");
		File card = Host.dashCam().file("/drive_record/V150302_1015_30.mp4");
		File away = new File(card.getPath() + ".away");
		// Moving the file away makes the download fail. It is moved back in finally, even if the
		// wait times out.
		assertTrue(card.renameTo(away));
		GridView grid = (GridView) ftp.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		ftp.findViewById(R.id.download).performClick();
		try {
			Host.get().waitFor(() -> record("/drive_record/V150302_1015_30.mp4").status == Async_record.Status.faild.value, 10000);
		} finally {
			assertTrue(away.renameTo(card));
		}
		// Picking the failed file again queues it again, and this time it succeeds.
		grid.performItemClick(null, 0, 0);
		ftp.findViewById(R.id.download).performClick();
		Host.get().waitFor(() -> done("/drive_record/V150302_1015_30.mp4"), 10000);
	}

	private static Async_record record(String remote) {
		for (Async_record r : FTPContext.mDatalist) {
			if (r.name.equals(remote) && DashCam.DEVICE_ID.equals(r.deviceID)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Example: /drive_photo/P150302_101700.jpg must be at external storage/GarmeVia/<device
	 * id>/drive_photo/P150302_101700.jpg, the record must hold that path with status succ, and its
	 * length must equal the card file's length.
	 */
	private static boolean done(String remote) {
		Async_record r = record(remote);
		File local = new File(Environment.getExternalStorageDirectory(), "GarmeVia/" + DashCam.DEVICE_ID + remote);
		return r != null && r.status == Async_record.Status.succ.value && local.getPath().equals(r.path)
				&& local.length() == Host.dashCam().file(remote).length();
	}
}
