/*
 * Scans device QR codes through CaptureActivity from a signed-in main screen that starts with no
 * device. It checks the device list in MyApplication and the screen on top after each scan,
 * including a second device added from the popup and an unknown code that leaves the scanner open.
 */
package com.garmevia.mobile.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends Steps {

	@Test
	public void scannedDeviceCodeLinksTheDeviceAndTheListThenHoldsIt() throws Exception {
		MainActivity main = signedIn("13800130001");
		// With no device linked, the main screen shows the unlinked panel that holds the scan
		// icon.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_unlink).getVisibility());
		click(R.id.img_qr_inlk);
		scan(AppServer.DEVICE_QR);
		// Being back on this main screen with a device list loaded marks the link as finished.
		Host.get().waitFor(() -> Host.get().top() == main && MyApplication.getInstance().getListDevices() != null, 10000);
		assertEquals(AppServer.DEVICE_NO, MyApplication.getInstance().getListDevices().get(0).getDeviceNo());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_circle).getVisibility());
		click(R.id.layout_dievce_span);
		// The popup's tv_sys entry opens the scanner again for a second device.
		shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sys).performClick();
		Host.get().run();
		scan(AppServer.DEVICE2_QR);
		// A size of 2 shows the first device kept and the second added.
		Host.get().waitFor(() -> MyApplication.getInstance().getListDevices().size() == 2, 10000);
	}

	@Test
	public void unknownCodeShowsTheServersErrorAndTheSameScreenThenLinksAGoodCode() throws Exception {
		MainActivity main = signedIn("13800130002");
		click(R.id.img_qr_inlk);
		scan("garmevia-device:nothing");
		Host.get().waitFor(() -> "无效的二维码".equals(toast()), 10000);
		// The scanner stays on top after the error, so the next scan is made from the same screen.
		assertEquals(CaptureActivity.class, Host.get().top().getClass());
		scan(AppServer.DEVICE_QR);
		Host.get().waitFor(() -> Host.get().top() == main && MyApplication.getInstance().getListDevices() != null, 10000);
		assertEquals(AppServer.DEVICE_NO, MyApplication.getInstance().getListDevices().get(0).getDeviceNo());
	}
}
