/*
 * Tests the remote control screen reached from the car tab. btnCameral asks the server to have the
 * device take a photo; the photo is downloaded into the remote_graph folder and listed through
 * ctrlGraphAdapter, newest at position 0. Each item carries a state: 1 once downloaded, 0 after a
 * failure, and 2 while a tapped retry runs. Static helpers open the screen signed in and linked,
 * wait for a new downloaded photo, and build rows. The tests check intents, files, toasts and the
 * database, and idle the main looper with Robolectric to pass the 9-second photo timeout.
 */
package com.garmevia.mobile.carctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.bean.RemoteImage;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;
import com.lidroid.xutils.db.sqlite.Selector;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteCtrlActivityTest extends Steps {

	/** Signed in and linked, the car tab's remote control opens the screen; it waits for Connect. */
	static RemoteCtrlActivity open(String phone) throws Exception {
		signedIn(phone, AppServer.DEVICE_QR);
		click(R.id.remote_control);
		RemoteCtrlActivity a = (RemoteCtrlActivity) Host.get().top();
		// btnCameral turning clickable is taken as the screen being connected and ready.
		Host.get().waitFor(() -> a.btnCameral.isClickable(), 10000);
		return a;
	}

	static File dir() {
		return new File(MyApplication.getInstance().getFilePath("remote_graph"));
	}

	static RemoteImage photo(RemoteCtrlActivity a, int i) {
		return (RemoteImage) a.ctrlGraphAdapter.getItem(i);
	}

	static void takePhoto(RemoteCtrlActivity a) {
		int n = a.ctrlGraphAdapter.getCount();
		a.btnCameral.performClick();
		// Waits for a row beyond the count before the click whose top photo has reached state 1
		// (downloaded).
		Host.get().waitFor(() -> a.ctrlGraphAdapter.getCount() > n && photo(a, 0).getState() == 1, 10000);
	}

	static View row(RemoteCtrlActivity a, int i) {
		// A null convertView makes the adapter build a fresh row for the item now at position i.
		return a.ctrlGraphAdapter.getView(i, null, a.listView);
	}

	@Test
	public void remotePhotoIsDownloadedOpensSharesAndIsListedNextTime() throws Exception {
		RemoteCtrlActivity a = open("13800000001");
		assertTrue(a.btnSizeSet.isClickable() && a.txtRemoteCtrl.isClickable());
		assertEquals(0, a.ctrlGraphAdapter.getCount());
		takePhoto(a);
		File file = new File(dir(), photo(a, 0).getName());
		assertTrue(file.length() > 0);
		a.listView.performItemClick(row(a, 0), 0, 0);
		Host.get().run();
		// These are the first intents this test sends out of the app: index 0 is the view, index 1
		// the share, which wraps the send in EXTRA_INTENT.
		Intent view = Host.get().outside.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		row(a, 0).findViewById(R.id.txt_share).performClick();
		Host.get().run();
		Intent share = Host.get().outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(file.getPath(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
		click(R.id.leftBtn);
		click(R.id.remote_control);
		// On the reopened screen the photo is listed again as downloaded, without a new order.
		RemoteCtrlActivity again = (RemoteCtrlActivity) Host.get().top();
		assertEquals(file.getName(), photo(again, 0).getName());
		assertEquals(1, photo(again, 0).getState());
	}

	@Test
	public void withoutAPhotoInNineSecondsTheTimeoutIsTold() throws Exception {
		RemoteCtrlActivity a = open("13800000002");
		synchronized (Host.server()) { // the server is slow to answer
			a.btnCameral.performClick();
			// The button stays disabled while the order is pending.
			assertFalse(a.btnCameral.isClickable());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		}
		// "设备拍照超时" (device photo timed out) re-enables the button. The stalled answer later still
		// lists its photo.
		assertEquals("设备拍照超时", toast());
		assertTrue(a.btnCameral.isClickable());
		Host.get().waitFor(() -> a.ctrlGraphAdapter.getCount() == 1, 10000);
	}

	@Test
	public void aRefusedPhotoOrderIsToldWithoutALaterTimeout() throws Exception {
		RemoteCtrlActivity a = open("13800000006");
		// Logging out on the server makes the photo order refused.
		post("/api/user/logout", "{}");
		a.btnCameral.performClick();
		Host.get().waitFor(() -> "请先登录".equals(toast()), 10000);
		assertTrue(a.btnCameral.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Nine seconds later the toast is still the refusal "请先登录" (please log in first), so no
		// timeout message replaced it.
		assertEquals("请先登录", toast());
	}

	@Test
	public void aPhotoBroadcastWithoutAnImageIsNotListed() throws Exception {
		RemoteCtrlActivity a = open("13800000007");
		// The broadcast carries only a time, so neither the list nor the database gains a row.
		Host.get().sendBroadcast(new Intent("custom_receiver_action").putExtra("time", "" + System.currentTimeMillis()));
		Host.get().run();
		assertEquals(0, a.ctrlGraphAdapter.getCount());
		assertEquals(0, a.db.findAll(Selector.from(RemoteImage.class)).size());
	}

	@Test
	public void editModeSelectsSharesAndDeletesWithOrWithoutTheFiles() throws Exception {
		RemoteCtrlActivity a = open("13800000003");
		takePhoto(a);
		takePhoto(a);
		File newer = new File(dir(), photo(a, 0).getName()), older = new File(dir(), photo(a, 1).getName());
		// The long press selects the newer photo and shows the edit buttons.
		a.listView.getChildAt(0).performLongClick();
		assertEquals(View.VISIBLE, a.mButtons.getVisibility());
		a.delete.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming without ticking R.id.select drops the row but leaves the newer photo's file.
		dialog.findViewById(R.id.dgRightBtn).performClick();
		assertEquals(1, a.ctrlGraphAdapter.getCount());
		assertTrue(newer.exists());
		a.allSelect.performClick();
		a.share.performClick();
		Host.get().run();
		Intent share = Host.get().outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only the older photo is left, so select-all shares it with a single ACTION_SEND.
		assertEquals(older.getPath(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
		a.delete.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.select)).setChecked(true);
		dialog.findViewById(R.id.dgRightBtn).performClick();
		assertEquals(0, a.ctrlGraphAdapter.getCount());
		assertFalse(older.exists());
	}

	@Test
	public void aFailedDownloadIsRetriedOnTap() throws Exception {
		RemoteCtrlActivity a = open("13800000004");
		String url = Host.server().getUrl() + "/photo/lost.jpg";
		// Pushes an action "1" message whose URL names a photo the server lacks, so the download
		// fails.
		JPushInterface.deliverCustomMessage(Host.get(), new JSONObject().put("action", "1").put("msg", url)
				.put("time", "" + System.currentTimeMillis()).toString());
		Host.get().waitFor(() -> a.ctrlGraphAdapter.getCount() == 1 && photo(a, 0).getState() == 0, 10000);
		assertEquals(" 文件下载失败", toast());
		a.listView.performItemClick(row(a, 0), 0, 0);
		assertEquals("文件下载失败，开始重新下载", toast());
		// Tapping a failed row retries with state 2, and the state falls back to 0 because the
		// file is still missing.
		assertEquals(2, photo(a, 0).getState());
		Host.get().waitFor(() -> photo(a, 0).getState() == 0, 10000);
	}

	@Test
	public void sizePopupKeepsTheChoiceWhileTheScreenIsOpen() throws Exception {
		RemoteCtrlActivity a = open("13800000005");
		a.btnSizeSet.performClick();
		View popup = a.popupWindow.getContentView();
		assertTrue(((RadioButton) popup.findViewById(R.id.rdio_small)).isChecked());
		((RadioButton) popup.findViewById(R.id.radio_btn1)).setChecked(true);
		assertFalse(a.popupWindow.isShowing());
		a.btnSizeSet.performClick();
		assertTrue(((RadioButton) a.popupWindow.getContentView().findViewById(R.id.radio_btn1)).isChecked());
	}
}
