package com.garmevia.mobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.ftp.Activity_ftp_main;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest extends Steps {

	@Test
	public void guideStepsLeadToTheWifiSettings() {
		// Opens the main screen on its device tab, where the guide is shown.
		Activity main = main(R.id.device);
		Button first = (Button) main.findViewById(R.id.firstBtn);
		TextView info = (TextView) main.findViewById(R.id.first).findViewById(R.id.infoTxt);
		assertEquals("启动镭射眼智能后视镜", info.getText().toString());
		first.performClick();
		assertEquals("开启智能后视镜WLAN热点", info.getText().toString());
		// The left button steps the guide back one page.
		main.findViewById(R.id.leftBtn).performClick();
		assertEquals("启动镭射眼智能后视镜", info.getText().toString());
		// Two clicks reach the third page, which names the hotspot to join and shows the second
		// button.
		first.performClick();
		first.performClick();
		assertTrue(info.getText().toString().contains("LaserEye_xxxx"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.secondBtn).getVisibility());
		// A fourth click leaves the app. Its intent is the first one recorded outside the app, and
		// its action is the Wi-Fi settings action.
		first.performClick();
		Host.get().run();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, Host.get().outside.get(0).getAction());
	}

	@Test
	public void connectGetsTheGrantOpensTheBrowserAndSavesTheDevice() {
		Activity main = connect(main());
		Host.get().waitFor(() -> Host.get().top() instanceof Activity_ftp_main, 15000);
		assertEquals("获取授权成功！", toast());
		assertEquals(DashCam.DEVICE_ID, FTPContext.sFtpContext.directory.deviceID);
		// Saved SSIDs are kept as one string with a comma after each entry, so after the first
		// connection it is the dash cam's SSID followed by a comma.
		assertEquals(DashCam.SSID + ",", PreferenceUtil.getString(Host.get(), "wifi_list", ""));
		Host.get().top().onBackPressed();
		Host.get().run();
		// Back from the browser, the guide is hidden and row 0 shows the connected label.
		assertEquals(View.GONE, main.findViewById(R.id.first).getVisibility());
		assertEquals("已连接", row(main, 0, R.id.connectBtn));
	}

	@Test
	public void refusedGrantSaysSo() {
		Host.dashCam().setGrant(DashCam.Grant.REFUSED);
		try {
			connect(main());
			// With a refused grant, the app shows its failure toast and never opens the browser.
			Host.get().waitFor(() -> "连接失败请在后视镜点击授权".equals(toast()), 10000);
			assertFalse(Host.get().top() instanceof Activity_ftp_main);
		} finally {
			Host.dashCam().setGrant(DashCam.Grant.OK);
		}
	}

	@Test
	public void unansweredGrantTimesOut() {
		Host.dashCam().setGrant(DashCam.Grant.SILENT);
		try {
			connect(main());
			// The wait is 15 s here, because the app has to reach its own connect timeout before
			// it shows the toast.
			Host.get().waitFor(() -> Host.get().getString(R.string.ftp_info_connect_timeout).equals(toast()), 15000);
			assertFalse(Host.get().top() instanceof Activity_ftp_main);
		} finally {
			Host.dashCam().setGrant(DashCam.Grant.OK);
		}
	}

	@Test
	public void savedDevicesOpenTheBrowserConnectOrTheWifiSettings() {
		// Turning device_first off skips the guide. The saved list holds two SSIDs, and only the
		// second one is the dash cam's.
		PreferenceUtil.setBoolean(Host.get(), "device_first", false);
		PreferenceUtil.setString(Host.get(), "wifi_list", "Garage_5G," + DashCam.SSID + ",");
		Activity main = main(R.id.device);
		assertEquals("连接", row(main, 0, R.id.connectBtn));
		assertEquals("已连接", row(main, 1, R.id.connectBtn));
		ListView list = (ListView) main.findViewById(R.id.deviceList);
		// Tapping the row that is not connected sends the user to the Wi-Fi settings.
		list.performItemClick(null, 0, 0);
		Host.get().run();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, Host.get().outside.get(0).getAction());
		list.performItemClick(null, 1, 1);
		Host.get().waitFor(() -> Host.get().top() instanceof Activity_ftp_main, 15000);
		Host.get().top().onBackPressed();
		Host.get().run();
		// A second tap on the connected row needs no wait: after one run() the browser is already
		// on top.
		list.performItemClick(null, 1, 1);
		Host.get().run();
		assertTrue(Host.get().top() instanceof Activity_ftp_main);
	}

	/**
	 * Builds the row's view from the adapter with no view to reuse, so the text comes from a fresh
	 * binding of that position, whatever is laid out on screen.
	 */
	private static String row(Activity main, int position, int view) {
		ListView list = (ListView) main.findViewById(R.id.deviceList);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}
}
