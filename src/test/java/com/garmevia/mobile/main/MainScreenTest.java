/*
 * Checks that a main screen rebuilt by recreate() holds a single child in its pager. It also
 * checks that screens closed with finish() stay out of MyApplication's list of activities. Both
 * read private fields through ReflectionHelpers.
 */
package com.garmevia.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.info.AboutActivity;
import com.garmevia.standin.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Steps {

	@Test
	public void aMainScreenMadeAnewAsOnARotationShowsOnePage() {
		main(R.id.info);
		// Host keeps its ActivityControllers in a private activities list; the last one is the
		// main screen just opened.
		List<ActivityController<? extends Activity>> open = ReflectionHelpers.getField(Host.get(), "activities");
		open.get(open.size() - 1).recreate();
		Host.get().run();
		assertEquals(1, ((ViewGroup) Host.get().top().findViewById(R.id.pager)).getChildCount());
	}

	@Test
	public void closedScreensLeaveTheAppsList() {
		// Three open-and-finish rounds, each followed by run() so one finish is handled before the
		// next start.
		for (int i = 0; i < 3; i++) {
			start(AboutActivity.class).finish();
			Host.get().run();
		}
		List<BaseActivity> kept = ReflectionHelpers.getField(MyApplication.getInstance(), "activitys");
		// No kept activity may be destroyed, which also holds when the list is empty.
		assertFalse(kept.stream().anyMatch(Activity::isDestroyed));
	}
}
