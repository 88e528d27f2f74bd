package com.garmevia.mobile.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FtpBrowserTest extends Steps {

	@Test
	public void foldersOpenBackGoesUpAndHiddenOrUnfinishedFilesStayOut() {
		Activity home = browser(main());
		// The bumps category must list exactly these two entries, in this order: a folder and a
		// video.
		final Activity ftp = open(home, R.id.bumps, "E150302", "V150302_1016_10.mp4");
		assertEquals("事件", title(ftp));
		((AbsListView) ftp.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Entering the folder makes its name the title and shows its one file.
		Host.get().waitFor(() -> shown(ftp).equals(Arrays.asList("V150302_1016_40.mp4")) && title(ftp).equals("E150302"), 10000);
		ftp.onBackPressed();
		// Back goes up a level: the two entries return, along with the category title.
		Host.get().waitFor(() -> shown(ftp).size() == 2 && title(ftp).equals("事件"), 10000);
		// A second back at the top level leaves the browser for the home screen.
		ftp.onBackPressed();
		Host.get().run();
		assertEquals(home, Host.get().top());
		open(home, R.id.videos, "V150302_1015_30.mp4", "V150301_0830_00.mp4", "V150301_0833_00.mp4");
	}

	@Test
	public void aLockedDeviceSaysSoAndListsNothing() {
		Activity home = browser(main());
		// The lock is set after the browser is connected, so only the listing is refused.
		Host.dashCam().setLocked(true);
		try {
			home.findViewById(R.id.pics).performClick();
			Host.get().waitFor(() -> "操作失败，服务器被锁定！".equals(toast()), 10000);
		} finally {
			Host.dashCam().setLocked(false);
		}
		// The browser screen opened by the click shows nothing. shown() returns an empty list when
		// the adapter is null.
		assertEquals(0, shown(Host.get().top()).size());
	}

	@Test
	public void sortAndListModeAreRemembered() {
		Activity home = browser(main());
		Activity ftp = open(home, R.id.videos, "V150302_1015_30.mp4", "V150301_0830_00.mp4", "V150301_0833_00.mp4");
		View title = ftp.findViewById(R.id.title);
		// The name header sorts by name in descending order: 150302_1015 comes first, then 0833
		// ahead of 0830.
		title.findViewById(R.id.name).performClick();
		assertEquals(Arrays.asList("V150302_1015_30.mp4", "V150301_0833_00.mp4", "V150301_0830_00.mp4"), shown(ftp));
		title.findViewById(R.id.size).performClick();
		// The img header switches from the grid to the list.
		title.findViewById(R.id.img).performClick();
		assertEquals(View.VISIBLE, ftp.findViewById(R.id.listview).getVisibility());
		ftp.onBackPressed();
		Host.get().run();
		// Reopened, the category keeps the size sort: the order differs from the first opening,
		// the size header is selected, and the list is still in use.
		ftp = open(home, R.id.videos, "V150301_0833_00.mp4", "V150301_0830_00.mp4", "V150302_1015_30.mp4");
		assertEquals(View.VISIBLE, ftp.findViewById(R.id.listview).getVisibility());
		assertTrue(ftp.findViewById(R.id.title).findViewById(R.id.size).isSelected());
	}

	@Test
	public void eachCellShowsItsThumbnailFromTheDevice() {
		final Activity ftp = open(browser(main()), R.id.pics, "P150302_101700.jpg", "P150301_083500.jpg", "P150301_084000.jpg");
		final GridView grid = (GridView) ftp.findViewById(R.id.gridview);
		// A cell bound while its file was still being written shows nothing until bound again: the downloads end, then the cells as bound now.
		Host.get().waitFor(() -> GFtpUtils.mDownLoading.isEmpty(), 10000);
		// Rebinds every cell now that no download is pending, so each one shows its finished
		// thumbnail.
		grid.invalidateViews();
		Host.get().waitFor(() -> !grid.isLayoutRequested(), 10000);
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView img = (ImageView) grid.getChildAt(i).findViewById(R.id.img);
			// Each cell's image is the downloaded thumbnail, 160 px wide.
			assertEquals(160, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		}
		// Thumbnails are kept in a .thumbnail folder under the device's folder on external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "GarmeVia/" + DashCam.DEVICE_ID + "/.thumbnail/P150301_083500.jpg").exists());
	}

	@Test
	public void infoShowsTheFileAndTheTimeFromItsName() {
		Activity ftp = open(browser(main()), R.id.videos, "V150302_1015_30.mp4", "V150301_0830_00.mp4", "V150301_0833_00.mp4");
		((AbsListView) ftp.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		// The info button acts on the item chosen by the click at position 1.
		ftp.findViewById(R.id.info).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("V150301_0830_00.mp4", text(d, R.id.infoPath));
		assertEquals("mp4", text(d, R.id.infoType));
		assertEquals("43K", text(d, R.id.infoSize));
		// The time comes from the name: V150301_0830_00 gives year 15, month 03, day 01 and 08:30,
		// shown as 1 March 2015 at 08:30.
		assertEquals("2015年3月1日 08:30", text(d, R.id.infoPos));
	}

	@Test
	public void photoInfoTakesItsTimeFromTheName() {
		Activity ftp = open(browser(main()), R.id.pics, "P150302_101700.jpg", "P150301_083500.jpg", "P150301_084000.jpg");
		((AbsListView) ftp.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		ftp.findViewById(R.id.info).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("jpg", text(d, R.id.infoType));
		// P150301_084000 gives 08:40. The trailing seconds are not shown.
		assertEquals("2015年3月1日 08:40", text(d, R.id.infoTime));
	}

	@Test
	public void aFileWithoutAnExtensionShowsInTheGridAndTheList() throws Exception {
		// A file with no extension is written into the card's photo folder. It is deleted in
		// finally, and the assert fails the test if the file is already gone.
		File readme = Host.dashCam().file("/drive_photo/README");
		Files.write(readme.toPath(), "card".getBytes());
		try {
			Activity home = browser(main());
			home.findViewById(R.id.pics).performClick();
			Host.get().run();
			final Activity ftp = Host.get().top();
			// Three photos plus README make four laid-out children.
			Host.get().waitFor(() -> shown(ftp).contains("README") && fileView(ftp).getChildCount() == 4, 10000);
			ftp.findViewById(R.id.title).findViewById(R.id.img).performClick();
			// In list mode it still shows four rows.
			Host.get().waitFor(() -> fileView(ftp).getChildCount() == 4, 10000);
			assertEquals(View.VISIBLE, ftp.findViewById(R.id.listview).getVisibility());
		} finally {
			assertTrue(readme.delete());
		}
	}

	@Test
	public void aConnectionLostInAFolderIsToldAsAFailedConnection() {
		open(browser(main()), R.id.pics, "P150302_101700.jpg", "P150301_083500.jpg", "P150301_084000.jpg");
		ConnectivityManager cm = (ConnectivityManager) Host.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi drops while a folder is open, and the browser reports a failed connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Host.get().waitFor(() -> Host.get().getString(R.string.ftp_info_connect_fail).equals(toast()), 10000);
	}

	@Test
	public void shareScreenOpensWithItsGrid() {
		Activity share = start(Activity_ftp_share.class);
		GridView grid = (GridView) share.findViewById(R.id.shareGrid);
		// The share grid has eight entries. The first one only toasts, and cancel finishes the
		// screen.
		assertEquals(8, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("正在开发！", toast());
		share.findViewById(R.id.cancle).performClick();
		assertTrue(share.isFinishing());
	}

	/**
	 * Clicks a home category, then waits until the visible view lists exactly these names, in
	 * order, and has as many children as names, so the rows are laid out before the test reads
	 * them.
	 */
	static Activity open(Activity home, int button, String... names) {
		home.findViewById(button).performClick();
		Host.get().run();
		final Activity ftp = Host.get().top();
		Host.get().waitFor(() -> shown(ftp).equals(Arrays.asList(names)) && fileView(ftp).getChildCount() == names.length, 10000);
		return ftp;
	}

	/**
	 * Grid mode and list mode share one screen. Whichever view is not visible is taken to be the
	 * list.
	 */
	static AbsListView fileView(Activity ftp) {
		View grid = ftp.findViewById(R.id.gridview);
		return (AbsListView) (grid.getVisibility() == View.VISIBLE ? grid : ftp.findViewById(R.id.listview));
	}

	/**
	 * The adapter is checked on each pass, so an adapter that is missing, or appears late, gives
	 * an empty or partial list instead of an exception.
	 */
	static List<String> shown(Activity ftp) {
		AbsListView v = fileView(ftp);
		List<String> names = new ArrayList<String>();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			names.add(((MyFTPFile) v.getAdapter().getItem(i)).file.getName());
		}
		return names;
	}

	static String title(Activity a) {
		return text(a, R.id.centerTxt);
	}

	/**
	 * Reads a TextView inside a dialog. The Activity overload comes from Steps.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
