package com.garmevia.mobile.carctrl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: a user registered at the server signs in on the app's sign-in screen and links the device by its QR code. */
public class SignedIn {

	/** Signs phone in from MainActivity's car tab; link: also scans the device's QR code. Returns MainActivity. */
	public static Activity main(String phone, boolean link) throws Exception {
		post("/api/user/sendMessage", new JSONObject().put("phone", phone).put("action", 1));
		post("/api/user/validateCode", new JSONObject().put("phone", phone).put("code", Host.server().lastCode()));
		post("/api/user/register", new JSONObject().put("phone", phone).put("pwd", "123456"));
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		Activity main = Host.get().top();
		main.findViewById(R.id.btn_login).performClick();
		Host.get().run();
		Activity login = Host.get().top();
		((EditText) login.findViewById(R.id.et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Host.get().waitFor(() -> Host.get().top() == main && Host.server().calls().contains("/api/User/DeviceList"), 10000);
		if (link) {
			main.findViewById(R.id.img_qr_inlk).performClick();
			Host.get().run();
			Camera camera = ReflectionHelpers.getField(Host.get().top(), "camera");
			Camera.Size size = camera.getParameters().getPreviewSize();
			BitMatrix qr = new QRCodeWriter().encode(AppServer.DEVICE_QR, BarcodeFormat.QR_CODE, size.width, size.height);
			byte[] nv21 = new byte[size.width * size.height * 3 / 2];
			for (int i = 0; i < size.width * size.height; i++) {
				nv21[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
			}
			shadowOf(camera).invokePreviewCallback(nv21);
			Host.get().waitFor(() -> MyApplication.getInstance().getListDevices() != null, 10000);
		}
		return main;
	}

	/** How many calls of path the server has had. */
	public static int calls(String path) {
		return Collections.frequency(Host.server().calls(), path);
	}

	/** The text of the app's toast on screen (ToastUtil's own view). */
	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/** Posts json to the server stand-in as another client would; returns its answer. */
	public static JSONObject post(String path, JSONObject json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
