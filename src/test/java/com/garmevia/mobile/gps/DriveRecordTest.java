/*
 * Robolectric tests of the drive record list. They cover today's distance in the header, paging by
 * pulling up, refreshing by pulling down, pulls made offline, festival labels for a date, and
 * opening the records or track screen with no linked car. pull(list, 400, 100) drags up to load
 * the next page, and pull(list, 100, 700) drags down to refresh it to the first page.
 */
package com.garmevia.mobile.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.XListView;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DriveRecordTest extends Steps {

	@Test
	public void theCarsRecordsComeTenAPageUnderTodaysKmAndPullsLoadMoreAndRefresh() throws Exception {
		signedIn("13800000001", AppServer.DEVICE_QR);
		// The header's distance comes from DeviceDataService.dataBean, so the test waits until it
		// has loaded.
		Host.get().waitFor(() -> DeviceDataService.dataBean != null, 10000);
		XListView list = records();
		assertEquals(MilesUtil.displayMiles(DeviceDataService.dataBean.getTm() + ""), text(Host.get().top(), R.id.todayDistanceTxt));
		View row = list.getChildAt(1);
		assertTrue(text(row, R.id.timeTxt).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		assertTrue(text(row, R.id.dateTxt).matches("\\d\\d-\\d\\d"));
		assertTrue(text(row, R.id.distanceTxt).matches("\\d+\\.\\d+"));
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 22, 10000);
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 27, 10000);
		// Position 25 is the 1 March 08:25 record, the same one track(25) opens.
		View last = scrolledTo(list, 25);
		assertEquals("03-01", text(last, R.id.dateTxt));
		assertTrue(text(last, R.id.timeTxt).startsWith("08:25 - 08:"));
		// A pull past the last page toasts instead of loading.
		pull(list, 400, 100);
		Host.get().waitFor(() -> "已经没有了！".equals(toast()), 10000);
		pull(list, 100, 700);
		// Refreshing drops back to the first page, with a count of 12.
		Host.get().waitFor(() -> list.getAdapter().getCount() == 12, 10000);
	}

	@Test
	public void aPullThatFailsOfflineEndsItsSpinnerAndKeepsThePagesInStep() throws Exception {
		signedIn("13800000002", AppServer.DEVICE_QR);
		XListView list = records();
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 22, 10000);
		// An offline pull loads nothing. The next pull online still gets the following page, 27
		// rows, so no page was skipped.
		offline(() -> pull(list, 400, 100));
		pull(list, 400, 100);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 27, 10000);
		// An offline refresh keeps all 27 rows.
		offline(() -> pull(list, 100, 700));
		pull(list, 400, 100);
		Host.get().waitFor(() -> "已经没有了！".equals(toast()), 10000);
		assertEquals(27, list.getAdapter().getCount());
		pull(list, 100, 700);
		Host.get().waitFor(() -> list.getAdapter().getCount() == 12, 10000);
	}

	/** A pull while the phone has no network: the app says so. */
	private static void offline(Runnable pull) {
		// The current network is saved, removed for the pull, and then put back.
		ConnectivityManager cm = (ConnectivityManager) Host.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull.run();
		// Runs pending work, so the pull's answer is handled before the toast is read.
		Host.get().run();
		assertEquals(Host.get().getString(R.string.network_not_available), toast());
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	@Test
	public void aDaysLabelJoinsItsLunarAndSolarFestivals() {
		// Built directly, without starting it, only to call getHoliday.
		DriveRecordActivity records = new DriveRecordActivity();
		assertEquals("春节", holiday(records, "2015-02-19"));
		assertEquals("元宵节", holiday(records, "2015-03-05"));
		assertEquals("国庆节", holiday(records, "2015-10-01"));
		// On 1 October 2001 a lunar and a solar festival fall on the same day, so both names are
		// joined by a comma. A day with no festival gives null.
		assertEquals("中秋节,国庆节", holiday(records, "2001-10-01"));
		assertNull(holiday(records, "2015-03-01"));
	}

	@Test
	public void withoutALinkedCarTheRecordsAndTrackScreensSaySoAndClose() throws Exception {
		// Signed in with no device, so no car is linked.
		Activity main = signedIn("13800000003");
		int calls = Host.server().calls().size();
		main.startActivity(new Intent(main, DriveRecordActivity.class));
		Host.get().run();
		assertEquals("未选择设备!", toast());
		main.startActivity(new Intent(main, CheckTrackActivity.class));
		Host.get().run();
		assertEquals("未选择设备", toast());
		// Both screens closed themselves, leaving main on top, and the record list was never
		// requested.
		assertSame(main, Host.get().top());
		assertFalse(Host.server().calls().subList(calls, Host.server().calls().size()).contains("/api/car/DriveRecordList"));
	}

	private static String holiday(DriveRecordActivity records, String date) {
		// getHoliday is called through reflection with one String argument.
		return ReflectionHelpers.callInstanceMethod(records, "getHoliday", ClassParameter.from(String.class, date));
	}
}
