/*
 * Tests the main screen's my-car tab: the panels for the signed-out and linked states,
 * pull-to-refresh, and the mileage and traffic circles. It also covers the hour-long reuse of car
 * data, the traffic detail chart and the buttons that open other screens. Expected values are
 * fetched from the same server with post() and compared with what DefaultInfoUtil stored and what
 * MyCircleView last drew. Car-data requests are counted by additions(). pull() fakes a downward
 * drag, so refresh checks wait for the refreshing text to leave state_tv.
 */
package com.garmevia.mobile.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.bean.DeviceDataBean;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.MyCircleView;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyCarTabTest extends Steps {

	@Test
	public void tabShowsThePanelOfTheStateAndPullToRefreshFetchesAndEnds() throws Exception {
		MainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_unlogin).getVisibility());
		account("13800110001", "secret1");
		// The login button on the signed-out panel opens the sign-in screen.
		click(R.id.btn_login);
		signIn("13800110001", "secret1");
		// Linking a device is what swaps the signed-out panel for the circles and buttons.
		link(AppServer.DEVICE_QR);
		assertEquals(View.GONE, main.findViewById(R.id.rl_unlogin).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_circle).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttons).getVisibility());
		int n = additions();
		pull(main);
		Host.get().waitFor(() -> !main.getString(R.string.refreshing).equals(text(main, R.id.state_tv)), 10000);
		// Exactly one car-data request per pull.
		assertEquals(n + 1, additions());
	}

	@Test
	public void deviceListFillsTheDevicesMakesTheFirstTheDefaultAndMainShowsItsName() throws Exception {
		MainActivity main = signedIn("13800110002", AppServer.DEVICE_QR);
		assertEquals(1, MyApplication.getInstance().getListDevices().size());
		assertEquals(AppServer.DEVICE_NO, MyApplication.getInstance().getDeviceDefaut().getDeviceNo());
		assertEquals(AppServer.DEVICE_NAME, main.txtDevice.getText().toString());
		assertEquals(View.VISIBLE, main.txtDevice.getVisibility());
	}

	@Test
	public void carDataDrawsTheCirclesIsStoredAndKeptAnHour() throws Exception {
		MainActivity main = signedIn("13800110003", AppServer.DEVICE_QR);
		JSONObject car = post("/api/Car/Addition", "{deviceNo:'" + AppServer.DEVICE_NO + "'}");
		DeviceDataBean row = DefaultInfoUtil.getDefaultDeviceInfo(main, AppServer.DEVICE_NO);
		// A delta of 0 means the stored values must equal the server's exactly.
		assertEquals(car.getDouble("mileage"), row.getMileage(), 0);
		assertEquals(car.getDouble("rt"), row.getRt(), 0);
		// Traffic used is pt minus the remaining rt, for example pt 500 and rt 200 give 300.
		double used = car.getDouble("pt") - car.getDouble("rt");
		MyCircleView mileage = (MyCircleView) main.findViewById(R.id.top_circle);
		MyCircleView traffic = (MyCircleView) main.findViewById(R.id.bottom_circle);
		assertEquals(MilesUtil.displayMiles(row.getMileage()) + "KM", mileage.lastStr1);
		// The mileage circle takes 600 as its full scale, and the int cast truncates first:
		// mileage 151 gives 25.16, then 25, so 75.
		assertEquals(100 - (int) (row.getMileage() * 100 / 600), mileage.percent);
		assertEquals(MilesUtil.displayMiles(used) + "M", traffic.lastStr1);
		// The traffic circle is measured against pt: 300 used of 500 gives 100 - 60 = 40.
		assertEquals(100 - (int) (used * 100 / car.getDouble("pt")), traffic.percent);
		assertEquals("剩余流量" + MilesUtil.displayMiles(row.getRt()) + "MB", text(main, R.id.txt_device_sum_rate));
		assertEquals("(截至" + row.getUpdateTime() + ")", text(main, R.id.txt_rate_remain));
		int n = additions();
		// Leaving and coming back within the hour must not fetch again, so the count stays n.
		reopenTab(main);
		assertEquals(n, additions());
		// The data service is found in Host's private services map by its class name.
		Object service = ((ServiceController<?>) ((Map<?, ?>) ReflectionHelpers.getField(Host.get(), "services"))
				.get(DeviceDataService.class.getName())).get();
		// Moving its updateTime back 61 minutes, just past an hour, makes the next visit fetch
		// once more.
		ReflectionHelpers.setField(service, "updateTime", System.currentTimeMillis() - 61 * 60 * 1000L);
		reopenTab(main);
		Host.get().waitFor(() -> additions() == n + 1, 10000);
	}

	@Test
	public void failedCarDataRequestKeepsTheCirclesAndEndsTheRefresh() throws Exception {
		MainActivity main = signedIn("13800110004", AppServer.DEVICE_QR);
		String drawn = ((MyCircleView) main.findViewById(R.id.top_circle)).lastStr1;
		// With no active network, the pull ends at once with the no-network toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(main);
		Host.get().run();
		assertEquals(main.getString(R.string.network_not_available), toast());
		// The refreshing text must be gone already and the circle's label unchanged.
		assertNotEquals(main.getString(R.string.refreshing), text(main, R.id.state_tv));
		assertEquals(drawn, ((MyCircleView) main.findViewById(R.id.top_circle)).lastStr1);
	}

	@Test
	public void refreshAnsweredWithTheServersErrorEndsWithTheAnswer() throws Exception {
		MainActivity main = signedIn("13800110005", AppServer.DEVICE_QR);
		// Logging out straight on the server gives the refresh an error answer.
		post("/api/user/logout", "{}");
		int n = additions();
		pull(main);
		Host.get().waitFor(() -> additions() > n, 10000);
		// well before the eight seconds' timeout
		Host.get().waitFor(() -> !main.getString(R.string.refreshing).equals(text(main, R.id.state_tv)), 4000);
	}

	@Test
	public void refreshUnansweredWhenTheUserLeftTheTabTellsNothingLater() throws Exception {
		MainActivity main = signedIn("13800110008", AppServer.DEVICE_QR);
		String shown = toast();
		// The lock is held through the whole block, so no answer is handled before its end.
		synchronized (Host.server()) { // the server answers once the user has left the tab
			pull(main);
			Host.get().run();
			click(R.id.info);
			// Eight seconds of main-looper time pass; the toast must still be the one from before
			// the pull.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			assertEquals(shown, toast());
		}
	}

	@Test
	public void trafficDetailShowsTheUsedCircleAndADayBarPerRecord() throws Exception {
		MainActivity main = signedIn("13800110006", AppServer.DEVICE_QR);
		main.findViewById(R.id.bottom_circle).performClick();
		// The detail screen's request for the traffic list marks it as opened.
		Host.get().waitFor(() -> Host.server().calls().contains("/api/Car/TrafficList"), 10000);
		Activity detail = Host.get().top();
		BarChart chart = (BarChart) detail.findViewById(R.id.chart1);
		JSONArray days = post("/api/Car/TrafficList", "{deviceNo:'" + AppServer.DEVICE_NO + "'}").getJSONArray("records");
		// A first bar above 0 is the sign that the chart holds the server's records.
		Host.get().waitFor(() -> chart.getData().getDataSets().get(0).getYVals().get(0).getVal() > 0, 10000);
		BarDataSet bars = chart.getData().getDataSets().get(0);
		assertEquals(days.length(), bars.getYVals().size());
		for (int i = 0; i < days.length(); i++) {
			// Each record gives one bar: its date as the x label and its value as the height,
			// within 0.001.
			assertEquals(days.getJSONObject(i).getString("date"), chart.getData().getXVals().get(i));
			assertEquals(days.getJSONObject(i).getDouble("value"), bars.getYVals().get(i).getVal(), 0.001);
		}
		DeviceDataBean row = DefaultInfoUtil.getDefaultDeviceInfo(main, AppServer.DEVICE_NO);
		// The detail circle uses keepTwo for two decimals, while the tab uses displayMiles.
		assertEquals(MilesUtil.keepTwo(row.getPt() - row.getRt()) + "M", ((MyCircleView) detail.findViewById(R.id.rateView)).lastStr1);
		assertEquals("剩余　" + MilesUtil.displayMiles(row.getRt()) + "M", text(detail, R.id.txtRateSum));
	}

	@Test
	public void carCareButtonOpensItsWebPage() throws Exception {
		signedIn("13800110007", AppServer.DEVICE_QR);
		click(R.id.btn_car_health);
		Activity page = Host.get().top();
		assertEquals(WebViewActivity2.class, page.getClass());
		assertEquals("爱车保养", text(page, R.id.centerTxt));
		// The URL loaded into the WebView is read back through its Robolectric shadow.
		assertEquals(Fragment_myCar.URL, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void flowQueryOpensOnItsOwnWithItsTitle() {
		// Started on its own, without the main screen, the page must still set its title.
		assertEquals("流量查询", text(start(FlowQueryActivity.class), R.id.centerTxt));
	}

	private static int additions() {
		return calls("/api/Car/Addition");
	}

	/** The user goes to the profile tab and back to the my-car tab. */
	private static void reopenTab(MainActivity main) {
		click(R.id.info);
		click(R.id.mycar);
	}

	/** The user pulls the my-car tab down and lets go. */
	private static void pull(MainActivity main) {
		View layout = main.findViewById(R.id.parent_layout);
		long t = SystemClock.uptimeMillis();
		// Down at y 100, moves to 300 and 900, up at 900: an 800-pixel drag straight down at x
		// 100, with every event stamped with the same time t.
		int[] ys = { 100, 300, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		}
	}
}
