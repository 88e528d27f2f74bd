package com.garmevia.mobile.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.standin.host.Host;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheGuidesFirstPageAndTheAppAsksForTheDeviceList() {
		Activity guide = Host.get().launch();
		Host.get().waitFor(() -> Host.server().calls().contains("/api/User/DeviceList"), 10000);
		assertTrue(shown(guide, R.string.tv_one_bottom));
		assertFalse(shown(guide, R.string.tv_two_bottom));
	}

	private static boolean shown(Activity a, int text) {
		ArrayList<View> views = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(views, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !views.isEmpty() && views.get(0).getGlobalVisibleRect(new Rect());
	}
}
