package com.garmevia.mobile.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.mycar.User;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void scannedDeviceCodeLinksTheDeviceAndTheListThenHoldsIt() throws Exception {
		MainActivity main = User.signIn(User.open(), "13800130001");
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_unlink).getVisibility());
		main.findViewById(R.id.img_qr_inlk).performClick();
		Host.get().run();
		User.scan(AppServer.DEVICE_QR);
		Host.get().waitFor(() -> Host.get().top() == main && MyApplication.getInstance().getListDevices() != null, 10000);
		assertEquals(AppServer.DEVICE_NO, MyApplication.getInstance().getListDevices().get(0).getDeviceNo());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_circle).getVisibility());
		main.findViewById(R.id.layout_dievce_span).performClick();
		Host.get().run();
		shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sys).performClick();
		Host.get().run();
		User.scan(AppServer.DEVICE2_QR);
		Host.get().waitFor(() -> MyApplication.getInstance().getListDevices().size() == 2, 10000);
	}

	@Test
	public void unknownCodeShowsTheServersErrorAndStaysOnTheScanScreen() throws Exception {
		User.signIn(User.open(), "13800130002").findViewById(R.id.img_qr_inlk).performClick();
		Host.get().run();
		User.scan("garmevia-device:nothing");
		Host.get().waitFor(() -> "无效的二维码".equals(User.toast()), 10000);
		assertEquals(CaptureActivity.class, Host.get().top().getClass());
	}
}
