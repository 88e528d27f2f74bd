/*
 * Tests the main screen's device popup: choosing a default device, renaming a device through
 * Dialog_UpdateName, and the network-state view. popup() opens the popup by clicking the device
 * area and returns its ListView, and rename() clicks a row's rename icon, then fills in and
 * confirms the dialog. Tests start signed in with one or two devices from the AppServer QR codes.
 * Results are read from MyApplication's device list and default, the main screen's device text,
 * saved preferences and the server's answers to post().
 */
package com.garmevia.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_UpdateName;
import com.garmevia.mobile.mycar.DefaultInfoUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DevicePopupTest extends Steps {

	@Test
	public void chosenDeviceBecomesTheDefaultLoadsItsDataAndStaysThroughListRefreshesAndARestart() throws Exception {
		MainActivity main = signedIn("13800120001", AppServer.DEVICE_QR, AppServer.DEVICE2_QR);
		ListView list = popup();
		assertEquals(2, list.getAdapter().getCount());
		// notDefault() picks the row that is not the default, so the click below really changes
		// the default.
		int pos = notDefault();
		DeviceInfoBean chosen = MyApplication.getInstance().getListDevices().get(pos);
		assertEquals(chosen, list.getItemAtPosition(pos));
		// The click goes through the list's item-click listener, as a tap on that row would.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		// Stored data for the chosen device number is the sign its data was loaded.
		Host.get().waitFor(() -> DefaultInfoUtil.getDefaultDeviceInfo(main, chosen.getDeviceNo()) != null, 10000);
		assertEquals(chosen.getName(), main.txtDevice.getText().toString());
		// n is the count of device-list requests so far; a connectivity broadcast must cause a
		// further request, and the default must survive the new list.
		int n = lists();
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.get().waitFor(() -> lists() > n, 10000);
		assertEquals(chosen.getDeviceNo(), MyApplication.getInstance().getDeviceDefaut().getDeviceNo());
		assertEquals(chosen.getName(), main.txtDevice.getText().toString());
		TuHuConfig.PREFE_DEFAULT_DEVICE_NO = null; // a restart of the app: the next list keeps the chosen default
		// The first broadcast already raised the count past n, so this wait needs more than n + 1.
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.get().waitFor(() -> lists() > n + 1, 10000);
		assertEquals(chosen.getDeviceNo(), MyApplication.getInstance().getDeviceDefaut().getDeviceNo());
	}

	@Test
	public void renameSendsTheNameAndShowsIt() throws Exception {
		MainActivity main = signedIn("13800120002", AppServer.DEVICE_QR);
		rename("爱车");
		Host.get().waitFor(() -> main.txtDevice.getText().toString().equals("爱车"), 10000);
		assertEquals("修改成功", toast());
		// Asking the server for the list again proves the new name was stored there and not only
		// shown.
		assertEquals("爱车", post("/api/User/DeviceList", "{}").getJSONArray("devices").getJSONObject(0).getString("name"));
	}

	@Test
	public void renamingAnotherDeviceKeepsTheDefaultsName() throws Exception {
		MainActivity main = signedIn("13800120005", AppServer.DEVICE_QR, AppServer.DEVICE2_QR);
		String name = MyApplication.getInstance().getDeviceDefaut().getName();
		// The lock is released only once rename() has returned and the popup has closed.
		synchronized (Host.server()) { // the answer comes after the popup has closed
			rename(notDefault(), "二号车");
		}
		// Polls every 20 ms with a 10-second deadline and stops as soon as the success toast
		// shows.
		for (long end = System.currentTimeMillis() + 10000; !"修改成功".equals(toast()) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle(); // the answer only: the list it asks for is not fetched yet
		}
		assertEquals("修改成功", toast());
		// The default's saved name must still be the one read before the other device was renamed.
		assertEquals(name, PreferenceUtil.getString(main, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, null));
	}

	@Test
	public void renameKeepsTheDialogOpenForANameOfMoreThanSixCharacters() throws Exception {
		MainActivity main = signedIn("13800120003", AppServer.DEVICE_QR);
		// Seven characters, one over six, so the dialog stays open with the too-long toast.
		Dialog_UpdateName dialog = rename("一二三四五六七");
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.rename_to_long), toast());
	}

	@Test
	public void renameRefusedByTheServerSaysSoAndKeepsTheName() throws Exception {
		MainActivity main = signedIn("13800120004", AppServer.DEVICE_QR);
		String name = main.txtDevice.getText().toString();
		// Posting logout straight to the server makes it refuse the rename while the app still
		// holds its sign-in.
		post("/api/user/logout", "{}");
		rename("新名");
		// Waiting on the prefix alone lets the wait end whatever follows it; the full text is
		// checked next.
		Host.get().waitFor(() -> toast().startsWith("修改失败"), 10000);
		assertEquals("修改失败 请先登录", toast());
		assertEquals(name, main.txtDevice.getText().toString());
		assertEquals(name, PreferenceUtil.getString(main, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, null));
	}

	@Test
	public void networkStateViewOpensSettingsAndTheTabFollowsNetworkChanges() throws Exception {
		MainActivity main = main();
		View netState = main.findViewById(R.id.netState);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network before the change is kept so it can be put back later.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// A null active network reads as offline, and the broadcast makes the app check again.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.get().run();
		assertEquals(View.VISIBLE, netState.getVisibility());
		netState.performClick();
		Host.get().run();
		// The last entry of Host.get().outside must carry the system settings action.
		assertEquals("android.settings.SETTINGS", Host.get().outside.get(Host.get().outside.size() - 1).getAction());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		int n = calls("/api/User/DeviceList");
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A new device-list request after the network returns is the sign the app has handled the
		// change.
		Host.get().waitFor(() -> calls("/api/User/DeviceList") > n, 10000);
		assertEquals(View.GONE, netState.getVisibility());
	}

	private static ListView popup() {
		click(R.id.layout_dievce_span);
		// Robolectric's latest popup window must be the one just opened by the click.
		return (ListView) shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
	}

	/** The popup's row of a device that is not the default one (of two). */
	private static int notDefault() {
		// With two devices, a default at index 0 gives row 1, anything else gives row 0; indexOf
		// returns -1 when the default is not in the list, which also gives 0.
		return MyApplication.getInstance().getListDevices().indexOf(MyApplication.getInstance().getDeviceDefaut()) == 0 ? 1 : 0;
	}

	/** The user renames the popup's first device to name in its dialog. */
	private static Dialog_UpdateName rename(String name) {
		return rename(0, name);
	}

	/** The user renames the popup's device of row to name in its dialog. */
	private static Dialog_UpdateName rename(int row, String name) {
		// getChildAt counts only the views on screen, which match positions while the short list
		// is not scrolled.
		popup().getChildAt(row).findViewById(R.id.img_rename).performClick();
		Host.get().run();
		// The latest dialog must be the rename dialog just opened, or the cast fails.
		Dialog_UpdateName dialog = (Dialog_UpdateName) ShadowDialog.getLatestDialog();
		dialog.et_new_name.setText(name);
		dialog.findViewById(R.id.btn_confirm).performClick();
		Host.get().run();
		return dialog;
	}
}
