package com.garmevia.mobile.mycar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.host.Host;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: a user with an account at the server stand-in, signed in through the app's screens. */
public class User {

	/** Opens the app from the launcher and goes past its guide to the main screen. */
	public static MainActivity open() {
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		return (MainActivity) Host.get().top();
	}

	/**
	 * Registers phone at the server and links the devices of qrs to it there; then signs in on the my-car
	 * tab of main and waits for the device list (and the default device's car data).
	 */
	public static MainActivity signIn(final MainActivity main, String phone, final String... qrs) throws Exception {
		post("/api/user/sendMessage", new JSONObject().put("phone", phone).put("action", 1));
		post("/api/user/validateCode", new JSONObject().put("phone", phone).put("code", Host.server().lastCode()));
		String auth = post("/api/user/register", new JSONObject().put("phone", phone).put("pwd", "123456")).getString("auth");
		for (String qr : qrs) {
			post("/api/user/LoginByScan", new JSONObject().put("head", new JSONObject().put("auth", auth)).put("scanMsg", qr));
		}
		main.findViewById(R.id.btn_login).performClick();
		Host.get().run();
		Activity login = Host.get().top();
		((EditText) login.findViewById(R.id.et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Host.get().waitFor(() -> Host.get().top() == main && (qrs.length == 0 ? shadowOf(Host.get()).getBroadcastIntents()
				.stream().anyMatch(i -> MainActivity.DEVICE_LIST_UPDATE.equals(i.getAction()))
				: DefaultInfoUtil.getDefaultDeviceInfo(main, TuHuConfig.PREFE_DEFAULT_DEVICE_NO) != null), 10000);
		return main;
	}

	/** Shows the QR code of text qr to the camera of the open scan screen. */
	public static void scan(String qr) throws Exception {
		Camera camera = ReflectionHelpers.getField(Host.get().top(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			nv21[i] = (byte) (m.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** The text of the app's toast shown last (ToastUtil's own view). */
	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/** Posts req to the server stand-in, with the app's sign-in when it has none, and gives the answer. */
	public static JSONObject post(String path, JSONObject req) throws Exception {
		if (!req.has("head")) {
			req.put("head", new JSONObject().put("auth", PreferenceUtil.getString(Host.get(), TuHuConfig.PREFE_HEAD_AUTH, null)));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getUrl() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(req.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return answer;
	}
}
