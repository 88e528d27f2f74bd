package com.garmevia.mobile.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.util.XListView;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What a user does before the map screens: open the app, sign in, link the car by its QR code, connect to the dash-cam. */
final class User {
	/** The main screen, past the guide. */
	static Activity main() {
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		return Host.get().top();
	}

	/** The main screen of a user signed in on the sign-in screen (an account made at the server), no car linked yet. */
	static Activity signedIn(String phone) throws Exception {
		post("sendMessage", "{\"phone\":\"" + phone + "\",\"action\":1}");
		post("validateCode", "{\"phone\":\"" + phone + "\",\"code\":\"" + Host.server().lastCode() + "\"}");
		post("register", "{\"phone\":\"" + phone + "\",\"pwd\":\"secret1\"}");
		Activity main = main();
		main.findViewById(R.id.btn_login).performClick();
		Host.get().run();
		Activity login = Host.get().top();
		((EditText) login.findViewById(R.id.et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Host.get().waitFor(() -> main.findViewById(R.id.rl_unlink).isShown(), 10000);
		return main;
	}

	/** Signed in, the made-up car linked by scanning its QR code (the camera's frame shows it). */
	static Activity linked(String phone) throws Exception {
		Activity main = signedIn(phone);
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
		Host.get().waitFor(() -> Host.get().top() == main && TuHuConfig.PREFE_DEFAULT_DEVICE_NO != null, 10000);
		return main;
	}

	/** Connects the phone to the dash-cam from the device tab's guide: the dash-cam's file screen opens. */
	static Activity connect(Activity main) {
		main.findViewById(R.id.device).performClick();
		Host.get().run();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.secondBtn).performClick();
		Host.get().waitFor(() -> Host.get().top() != main, 15000);
		return Host.get().top();
	}

	/** The drive records screen, its first page shown. */
	static XListView records(Activity main) {
		main.findViewById(R.id.mycar).performClick();
		Host.get().run();
		main.findViewById(R.id.travel_record).performClick();
		Host.get().run();
		XListView list = (XListView) Host.get().top().findViewById(R.id.tracksList);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 12, 10000);
		return list;
	}

	/** The track of a record on the last page (row 24: 2 March 2015, 25: 1 March 2015), drawn. */
	static Activity track(Activity main, int row) {
		XListView list = records(main);
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 22, 10000);
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 27, 10000);
		return open(list, row);
	}

	/** Taps a record: its track screen opens, and draws it. */
	static Activity open(XListView list, int row) {
		list.performItemClick(row(list, row), row, list.getItemIdAtPosition(row));
		Host.get().run();
		Activity track = Host.get().top();
		Host.get().waitFor(() -> shown(track).size() == 5, 10000);
		return track;
	}

	/** The list scrolled to a row: its view. */
	static View row(XListView list, int row) {
		list.setSelection(row);
		Host.get().run();
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** The downloads tab, its first file's info (long press, then 信息) and the info's button: the screen it opens. */
	static Activity fileInfo(Activity main) {
		Host.get().waitFor(() -> !FTPContext.mDatalist.isEmpty() && FTPContext.mDatalist.get(0).status == Async_record.Status.succ.value, 15000);
		main.findViewById(R.id.async).performClick();
		Host.get().run();
		ListView files = (ListView) main.findViewById(R.id.listview);
		files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(0), 0, 0);
		Host.get().run();
		Host.get().top().findViewById(R.id.info).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.infoBtn).performClick();
		Host.get().run();
		return Host.get().top();
	}

	/** A finger dragged on the list from one height to another (up at its end, down at its top). */
	static void pull(XListView list, int fromY, int toY) {
		list.setSelection(fromY > toY ? list.getCount() - 1 : 0);
		Host.get().run();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	static AMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.mapView)).getMap();
	}

	static float zoom(Activity screen) {
		return ReflectionHelpers.getField(map(screen), "mZoom");
	}

	/** What the map of a screen shows: each marker's and line's options, in the order added. */
	static List<Object> shown(Activity screen) {
		return new ArrayList<Object>(ReflectionHelpers.<Map<Object, Object>>getField(map(screen), "mOverlays").values());
	}

	/** The text of the app's toast shown last. */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private static void post(String api, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getUrl() + "/api/user/" + api).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		c.getInputStream().close();
	}
}
