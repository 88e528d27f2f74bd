/*
 * Starts the app from its launcher entry through Host and checks the effects of a start. The first
 * guide page shows while the second does not, and the device list is requested. Logging to the
 * file stops once the external card is reported unmounted, and the value from getuToken() never
 * reaches the log file. log() picks the file of this start and shown() tests whether a text is on
 * screen.
 */
package com.garmevia.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheGuidesFirstPageAndTheAppAsksForTheDeviceList() {
		Activity guide = Host.get().launch();
		Host.get().waitFor(() -> Host.server().calls().contains("/api/User/DeviceList"), 10000);
		// shown() gives false both when the text is absent and when its view is off screen.
		assertTrue(shown(guide, R.string.tv_one_bottom));
		assertFalse(shown(guide, R.string.tv_two_bottom));
	}

	@Test
	public void theCardLeavingAsAndroidAnnouncesItTurnsTheLogFileOff() {
		Host.get().launch();
		File log = log();
		LogUtils logger = LogUtils.getLogger("AppStartTest");
		logger.e("the card is in");
		long written = log.length();
		assertTrue(written > 0);
		// The unmount broadcast carries the external storage directory as its data URI.
		Host.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		Host.get().run();
		logger.e("the card is out");
		// An unchanged length proves the second error line was not appended.
		assertEquals(written, log.length());
	}

	@Test
	public void theLogFileKeepsNoPushToken() throws Exception {
		Host.get().launch();
		Host.get().waitFor(() -> MyApplication.getInstance().getuToken() != null, 10000);
		String log = new String(Files.readAllBytes(log().toPath()), "UTF-8");
		assertTrue(log.contains("uToken"));
		// The log must name uToken yet must not hold the token's value.
		assertFalse(log.contains(MyApplication.getInstance().getuToken()));
	}

	/** This start's log file: the names sort by time. */
	private static File log() {
		File[] logs = new File(Environment.getExternalStorageDirectory(), "GarmeVia/log").listFiles();
		// File compares by path name, so after sorting the last entry is the newest file.
		Arrays.sort(logs);
		return logs[logs.length - 1];
	}

	private static boolean shown(Activity a, int text) {
		ArrayList<View> views = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(views, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// Only the first match is checked; getGlobalVisibleRect is false when no part of the view
		// is on screen.
		return !views.isEmpty() && views.get(0).getGlobalVisibleRect(new Rect());
	}
}
