/*
 * Checks that the guide, moved to page index 2 and then rebuilt as on a configuration change,
 * still has a working btn_fly button that opens MainActivity.
 */
package com.garmevia.mobile.loginregister;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends Steps {

	@Test
	public void theGuideRecreatedOnItsLastPageStillOpensTheMainScreen() {
		ActivityController<Viewpager_FragmentActivity> guide = Robolectric.buildActivity(Viewpager_FragmentActivity.class).setup();
		((ViewPager) guide.get().findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		// recreate() destroys the activity and builds a new one from its saved state, so
		// guide.get() and the click after it reach the new instance and its views.
		guide.recreate();
		Host.get().run();
		guide.get().findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		assertTrue(Host.get().top() instanceof MainActivity);
	}
}
