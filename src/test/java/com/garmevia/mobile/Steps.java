package com.garmevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.async.AsynRecordDao;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.ftp.Activity_ftp_main;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.mycar.DefaultInfoUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.XListView;
import com.garmevia.standin.host.Host;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests' user does, each step once; the test classes extend it. Each test method starts as a fresh process of
 * the app (statics outlive the Application between methods): a new FTP singleton, no download records and no thumbnail
 * downloads. At its end the phone leaves the dash-cam's Wi-Fi and the app's FTP threads finish, so that none reaches the next test.
 */
public class Steps {

	@Before
	public void freshFtp() {
		for (Async_record r : AsynRecordDao.getAll()) {
			AsynRecordDao.delete(r);
		}
		FTPContext.init(Host.get());
		GFtpUtils.mDownLoading.clear();
	}

	@After
	public void leave() {
		ConnectivityManager cm = (ConnectivityManager) Host.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Host.get().waitFor(() -> {
			ThreadPoolExecutor thumbnails = (ThreadPoolExecutor) GFtpUtils.mThreadPool;
			return (thumbnails == null || thumbnails.getActiveCount() + thumbnails.getQueue().size() == 0) && Thread.getAllStackTraces()
					.values().stream().flatMap(Arrays::stream).noneMatch(e -> e.getClassName().endsWith("$ListenerFtpServer"));
		}, 10000);
		Host.get().run();
	}

	/** Launches the app and leaves its guide: the main screen. */
	public static MainActivity main() {
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		return (MainActivity) Host.get().top();
	}

	/** The main screen with a tab open (R.id.mycar, device, async, info). */
	public static MainActivity main(int tab) {
		main();
		click(tab);
		return (MainActivity) Host.get().top();
	}

	/** Starts a screen of the app on its own. */
	public static Activity start(Class<?> screen) {
		Host.get().startActivity(new Intent(Host.get(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Host.get().run();
		return Host.get().top();
	}

	public static void type(int id, String text) {
		((EditText) Host.get().top().findViewById(id)).setText(text);
	}

	public static void click(int id) {
		Host.get().top().findViewById(id).performClick();
		Host.get().run();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the toast shown last: the app's own (ToastUtil's view) or a plain one; null before any. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		View own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.message);
		return own != null ? ((TextView) own).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** An account made at the server as from another phone: code, check, register. */
	public static void account(String phone, String pwd) throws Exception {
		post("/api/user/sendMessage", "{phone:'" + phone + "',action:1}");
		post("/api/user/validateCode", "{phone:'" + phone + "',code:'" + Host.server().lastCode() + "'}");
		assertEquals(1, post("/api/user/register", "{phone:'" + phone + "',pwd:'" + pwd + "'}").getInt("code"));
	}

	/** On the sign-in screen: phone, password, sign in; back on the main screen once the device list is answered. */
	public static void signIn(String phone, String pwd) {
		int lists = lists();
		type(R.id.et_tel, phone);
		type(R.id.et_pwd, pwd);
		click(R.id.btn_login);
		Host.get().waitFor(() -> Host.get().top() instanceof MainActivity && lists() > lists, 10000);
	}

	/** The main screen of a user with an account (password secret1) signed in from the car tab, the devices of qrs linked. */
	public static MainActivity signedIn(String phone, String... qrs) throws Exception {
		account(phone, "secret1");
		MainActivity main = main();
		click(R.id.btn_login);
		signIn(phone, "secret1");
		for (String qr : qrs) {
			link(qr);
		}
		return main;
	}

	/** Links a device by its QR code: the scan screen, opened on the car tab (or from the device popup once one is linked), sees it. */
	public static void link(String qr) throws Exception {
		MainActivity main = (MainActivity) Host.get().top();
		List<DeviceInfoBean> had = MyApplication.getInstance().getListDevices();
		int n = had == null ? 0 : had.size();
		if (n == 0) {
			click(R.id.img_qr_inlk);
		} else {
			click(R.id.layout_dievce_span);
			shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sys).performClick();
			Host.get().run();
		}
		scan(qr);
		Host.get().waitFor(() -> Host.get().top() == main && MyApplication.getInstance().getListDevices() != null
				&& MyApplication.getInstance().getListDevices().size() == n + 1
				&& DefaultInfoUtil.getDefaultDeviceInfo(main, TuHuConfig.PREFE_DEFAULT_DEVICE_NO) != null, 10000);
	}

	/** Shows the QR code of text qr to the camera of the open scan screen: as Android, a frame for the one-shot callback armed, if any, once. */
	public static void scan(String qr) throws Exception {
		Camera camera = ReflectionHelpers.getField(Host.get().top(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			nv21[i] = (byte) (m.get(i % size.width, i / size.width) ? 0 : 255);
		}
		Camera.PreviewCallback armed = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
		camera.setOneShotPreviewCallback(null);
		if (armed != null) {
			armed.onPreviewFrame(nv21, camera);
		}
	}

	/** How many device lists the app has had answered (its DEVICE_LIST_UPDATE broadcasts). */
	public static int lists() {
		return (int) shadowOf(Host.get()).getBroadcastIntents().stream()
				.filter(i -> MainActivity.DEVICE_LIST_UPDATE.equals(i.getAction())).count();
	}

	/** How many calls of path the server has had. */
	public static int calls(String path) {
		return Collections.frequency(Host.server().calls(), path);
	}

	/** A call to the server as from another phone, with the app's sign-in unless json has a head; its answer. */
	public static JSONObject post(String path, String json) throws Exception {
		JSONObject req = new JSONObject(json);
		if (!req.has("head")) {
			req.put("head", new JSONObject().put("auth", PreferenceUtil.getString(Host.get(), TuHuConfig.PREFE_HEAD_AUTH, null)));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(req.toString().getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** The device tab of the main screen, its guide's steps to its connect button, and connect (the dash-cam grants as set). */
	public static Activity connect(Activity main) {
		main.findViewById(R.id.device).performClick();
		Host.get().run();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.secondBtn).performClick();
		return main;
	}

	/** Connected from the main screen: the dash-cam's file screen. */
	public static Activity browser(Activity main) {
		connect(main);
		Host.get().waitFor(() -> Host.get().top() instanceof Activity_ftp_main, 15000);
		return Host.get().top();
	}

	/** A folder of the dash-cam's file screen (R.id.pics, videos, ...), once it lists. */
	public static Activity folder(Activity home, int button) {
		home.findViewById(button).performClick();
		Host.get().run();
		Activity ftp = Host.get().top();
		Host.get().waitFor(() -> ((GridView) ftp.findViewById(R.id.gridview)).getChildCount() > 0, 15000);
		return ftp;
	}

	/** Name and state of a row of the downloads list as it shows now. */
	public static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return text(v, R.id.name) + " " + text(v, R.id.status_txt);
	}

	public static void tap(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
		Host.get().run();
	}

	/** The downloads tab of the main screen on top, its first file's info (long press, then 信息) and the info's button: the screen it opens. */
	public static Activity fileInfo() {
		Host.get().waitFor(() -> !FTPContext.mDatalist.isEmpty() && FTPContext.mDatalist.get(0).status == Async_record.Status.succ.value, 15000);
		click(R.id.async);
		ListView files = (ListView) Host.get().top().findViewById(R.id.listview);
		files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(0), 0, 0);
		Host.get().run();
		Host.get().top().findViewById(R.id.info).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.infoBtn).performClick();
		Host.get().run();
		return Host.get().top();
	}

	/** From the main screen on top, the drive records screen, its first page shown. */
	public static XListView records() {
		click(R.id.mycar);
		click(R.id.travel_record);
		XListView list = (XListView) Host.get().top().findViewById(R.id.tracksList);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 12, 10000);
		return list;
	}

	/** The track of a record on the last page (row 24: 2 March 2015, 25: 1 March 2015), drawn. */
	public static Activity track(int row) {
		XListView list = records();
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 22, 10000);
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 27, 10000);
		return openRecord(list, row);
	}

	/** Taps a record: its track screen opens, and draws it. */
	public static Activity openRecord(XListView list, int row) {
		list.performItemClick(scrolledTo(list, row), row, list.getItemIdAtPosition(row));
		Host.get().run();
		Activity track = Host.get().top();
		Host.get().waitFor(() -> drawn(track).size() == 5, 10000);
		return track;
	}

	/** The list scrolled to a row: its view. */
	public static View scrolledTo(XListView list, int row) {
		list.setSelection(row);
		Host.get().run();
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** A finger dragged on the list from one height to another (up at its end, down at its top). */
	public static void pull(XListView list, int fromY, int toY) {
		list.setSelection(fromY > toY ? list.getCount() - 1 : 0);
		Host.get().run();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	public static AMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.mapView)).getMap();
	}

	public static float zoom(Activity screen) {
		return ReflectionHelpers.getField(map(screen), "mZoom");
	}

	/** What the map of a screen shows: each marker's and line's options, in the order added. */
	public static List<Object> drawn(Activity screen) {
		return new ArrayList<Object>(ReflectionHelpers.<Map<Object, Object>>getField(map(screen), "mOverlays").values());
	}

	/** Gives the phone the orientation sensor that a map screen's compass follows (before the screen opens). */
	public static void compass() {
		SensorManager sensors = (SensorManager) Host.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	/** Whether the compass of a map screen listens to the sensor. */
	public static boolean compassOn(Activity screen) {
		SensorManager sensors = (SensorManager) Host.get().getSystemService(Context.SENSOR_SERVICE);
		return shadowOf(sensors).hasListener(ReflectionHelpers.getField(screen, "routeListener"));
	}
}
