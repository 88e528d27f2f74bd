/*
 * Tests the received-files screen. A capture order posted to the local app server makes it push a
 * photo to the app, which downloads the photo into GarmeVia/download on external storage and lists
 * it on a screen opened from the main screen's banner. There the tests check tapping, edit mode,
 * info, share, delete, retry and stop receiving. DownloadFileUtil.getInstance(h) is the store read
 * for local counts and for the in-flight Downloading collection; freshInstall empties the store
 * and the folder before each test. Some tests hold Host.server()'s monitor, stalling the server's
 * answers, so a file stays in flight while the screen is checked.
 */
package com.garmevia.mobile.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.network.DownloadFileUtil.ReceiveItem;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest extends Steps {
	final Host h = Host.get();
	/**
	 * The folder received files are written to. The tests compare file names and contents against
	 * it.
	 */
	final File dir = new File(Environment.getExternalStorageDirectory(), "GarmeVia/download");

	/** The received files outlive a test method with the app's statics: each method starts as a fresh install. */
	@Before
	public void freshInstall() {
		DownloadFileUtil files = DownloadFileUtil.getInstance(h);
		List<ReceiveItem> all = files.getLocalList();
		files.deleteItems(all, true);
		// Files left in the folder are deleted one by one, because File.delete removes only an
		// empty folder. This also lets a test put a plain file at this path.
		for (File left : dir.exists() ? dir.listFiles() : new File[0]) {
			left.delete();
		}
		dir.delete();
		files.Downloading.clear();
		// isForgrand is static and is cleared so a test does not start as if the screen were
		// already in front.
		Activity_async_receive.isForgrand = false;
	}

	/** The car's device takes a photo on the user's remote control; the server pushes it (action "4") to the app. */
	private static void capture() throws Exception {
		post("/api/Device/Control", "{deviceNo:'" + AppServer.DEVICE_NO + "',action:1}");
	}

	/** A photo comes, then the received files open from the main screen's banner: the list, once it shows the photo in state. */
	private ListView received(String state) throws Exception {
		capture();
		h.run();
		click(R.id.infoArea);
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		// Ready only when exactly one row exists and it ends with the wanted state, for example
		// "成功" (succeeded) or "失败" (failed).
		h.waitFor(() -> list.getChildCount() == 1 && row(list, 0).endsWith(state), 10000);
		return list;
	}

	@Test
	public void receivedFilesDownloadOpenShowInfoShareDeleteAndStopReceiving() throws Exception {
		MainActivity main = signedIn("13800000031", AppServer.DEVICE_QR);
		ListView list = received("成功");
		Activity rec = h.top();
		ReceiveItem item = (ReceiveItem) list.getItemAtPosition(0);
		File file = new File(dir, item.getFileName());
		tap(list, 0);
		Intent view = h.outside.get(h.outside.size() - 1);
		// Tapping opens the file in the download folder as image/jpeg. Its bytes must equal a
		// fresh fetch from the item's URL.
		assertEquals(Intent.ACTION_VIEW + " image/jpeg " + file, view.getAction() + " " + view.getType() + " " + view.getData().getPath());
		assertArrayEquals(new URL(item.getUrl()).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// In edit mode, R.id.download opens the info dialog, whose infoPath shows the file name.
		rec.findViewById(R.id.download).performClick();
		assertEquals(item.getFileName(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.infoPath)).getText());
		click(R.id.share);
		Intent send = h.outside.get(h.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		// The share wraps ACTION_SEND in EXTRA_INTENT and streams the same URI the view intent
		// opened.
		assertEquals(Intent.ACTION_SEND + " " + view.getData(), send.getAction() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Back leaves edit mode without closing the screen, so stopReceiveBtn is still on rec.
		rec.onBackPressed();
		rec.findViewById(R.id.stopReceiveBtn).performClick();
		h.waitFor(() -> "操作成功,已停止！".equals(toast()), 10000);
		// After "操作成功,已停止！" (done, stopped), a new capture starts no download.
		capture();
		h.run();
		assertTrue(DownloadFileUtil.getInstance(h).Downloading.isEmpty());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		rec.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		// Deleting the only file with the box ticked removes it from disk and brings the main
		// screen back to the top.
		ShadowDialog.getLatestDialog().findViewById(R.id.dgRightBtn).performClick();
		h.run();
		assertFalse(file.exists());
		assertTrue(h.top() == main);
	}

	@Test
	public void deletingWithoutTheBoxDropsTheRecordAndKeepsItsFile() throws Exception {
		signedIn("13800000061", AppServer.DEVICE_QR);
		DownloadFileUtil files = DownloadFileUtil.getInstance(h);
		capture();
		h.waitFor(() -> files.getLocalCount() == 1, 10000);
		capture();
		h.waitFor(() -> files.getLocalCount() == 2, 10000);
		click(R.id.infoArea);
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		h.waitFor(() -> list.getChildCount() == 2, 10000);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ReceiveItem gone = (ReceiveItem) list.getItemAtPosition(0), kept = (ReceiveItem) list.getItemAtPosition(1);
		h.top().findViewById(R.id.delete).performClick();
		// Confirmed without ticking R.id.select: after reopening, only the kept record lists, yet
		// the deleted record's file is still on disk.
		ShadowDialog.getLatestDialog().findViewById(R.id.dgRightBtn).performClick();
		h.top().finish();
		h.run();
		click(R.id.infoArea);
		ListView reopened = (ListView) h.top().findViewById(R.id.listview);
		assertEquals(1, reopened.getCount());
		assertEquals(kept.getFileName(), ((ReceiveItem) reopened.getItemAtPosition(0)).getFileName());
		assertTrue(new File(dir, gone.getFileName()).exists());
	}

	@Test
	public void badgeCountsUnreadAndDownloadingFilesAndAPushSwitchesToOrRefreshesTheDownloadsTab() throws Exception {
		MainActivity main = signedIn("13800000041", AppServer.DEVICE_QR);
		// The badge is the infoNum view next to the downloads tab button, found through their
		// shared parent.
		TextView badge = (TextView) ((View) main.findViewById(R.id.async).getParent()).findViewById(R.id.infoNum);
		assertEquals(View.GONE, badge.getVisibility());
		capture();
		synchronized (Host.server()) { // the server answers one call at a time: the file waits to download
			h.run();
			// Inside the lock the file cannot download yet. The push has already switched the main
			// screen to index 2, and the badge counts the waiting file as 1.
			assertEquals(2, main.lastIndex);
			assertEquals(View.VISIBLE + " 1", badge.getVisibility() + " " + badge.getText());
		}
		h.waitFor(() -> DownloadFileUtil.getInstance(h).Downloading.isEmpty(), 10000);
		capture();
		h.run();
		View banner = main.findViewById(R.id.infoArea);
		TextView unread = (TextView) banner.findViewById(R.id.infoNum);
		// With both files received and unread, the banner and the badge both count 2.
		assertEquals(View.VISIBLE + " 2 2", banner.getVisibility() + " " + unread.getText() + " " + badge.getText());
		banner.performClick();
		h.run();
		h.top().onBackPressed();
		h.run();
		// Opening the list from the banner marks the files read, so going back hides both
		// counters.
		assertEquals(View.GONE + " " + View.GONE, badge.getVisibility() + " " + unread.getVisibility());
	}

	@Test
	public void aFailedFileRetriesAndStaysListedAndTappingADownloadingOneCancelsIt() throws Exception {
		signedIn("13800000051", AppServer.DEVICE_QR);
		dir.getParentFile().mkdirs();
		// A plain file at the folder's path makes saving the first photo fail. Deleting it before
		// the retry lets the retry succeed.
		dir.createNewFile(); // the storage cannot take the file for now
		ListView list = received("失败");
		dir.delete();
		tap(list, 0);
		assertEquals("开始重新下载！", toast());
		h.waitFor(() -> list.getChildCount() == 1 && row(list, 0).endsWith("成功"), 10000);
		capture();
		String name;
		synchronized (Host.server()) {
			// Holding the lock keeps the new file downloading while it is listed at row 0 and
			// tapped.
			h.waitFor(() -> list.getChildCount() == 2, 5000); // the retried file stays listed under the new one
			name = ((ReceiveItem) list.getItemAtPosition(0)).getFileName();
			tap(list, 0);
		}
		// Once the server has been asked for the photo, a one-second pause follows. The file is
		// then still empty and its row still shows a percentage.
		h.waitFor(() -> Host.server().calls().contains("/photo/" + name), 5000);
		long served = System.currentTimeMillis();
		h.waitFor(() -> System.currentTimeMillis() - served > 1000, 2000);
		assertEquals(0, new File(dir, name).length());
		assertTrue(row(list, 0).endsWith("%"));
	}

	/** Leaving edit mode drops its selection, also of the rows off the screen: a new long press selects its row alone. */
	@Test
	public void aLongPressAfterLeavingEditModeSelectsItsRowAlone() throws Exception {
		signedIn("13800000071", AppServer.DEVICE_QR);
		DownloadFileUtil files = DownloadFileUtil.getInstance(h);
		for (int i = 0; i < 12; i++) {
			capture();
		}
		h.waitFor(() -> files.getLocalCount() == 12, 20000);
		long done = System.currentTimeMillis();
		h.waitFor(() -> System.currentTimeMillis() - done > 1500, 3000); // the download poller has stopped
		click(R.id.infoArea);
		Activity rec = h.top();
		ListView list = (ListView) rec.findViewById(R.id.listview);
		h.waitFor(() -> list.getCount() == 12, 10000);
		// Fewer child views than items means some rows are off screen, so the selection must be
		// cleared for rows that have no view.
		assertTrue(list.getChildCount() < 12);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		click(R.id.all_select);
		rec.onBackPressed();
		h.run();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The select-all button reads "全选" (select all), so not every row is selected.
		assertEquals("全选", text(rec, R.id.all_select));
		click(R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dgRightBtn).performClick();
		h.run();
		// Only the long-pressed row was deleted: 12 files become 11.
		assertEquals(11, files.getLocalCount());
	}

	/** A file the server sends empty (no length to take a share of) is received. */
	@Test
	public void anEmptyFileIsReceived() throws Exception {
		signedIn("13800000081", AppServer.DEVICE_QR);
		// Port 0 lets the system choose a free port, read back through getAddress.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// A length of -1 tells HttpServer to send the response with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			String url = "http://127.0.0.1:" + empty.getAddress().getPort() + "/E1.jpg";
			// The action "4" push is delivered directly, with the photo's name, URL, type and time
			// as a JSON string in "msg".
			JPushInterface.deliverCustomMessage(h, new JSONObject().put("action", "4").put("msg", new JSONObject().put("name", "E1.jpg")
					.put("url", url).put("type", 1).put("time", System.currentTimeMillis()).toString()).toString());
			h.waitFor(() -> DownloadFileUtil.getInstance(h).getLocalCount() == 1, 10000);
		} finally {
			empty.stop(0);
		}
		// The empty file must reach state 1, the same state a successful download reaches.
		assertEquals(1, DownloadFileUtil.getInstance(h).getLocalList().get(0).getState());
	}
}
