package com.garmevia.mobile.info;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewAdapterTest extends Steps {

	@Test
	public void aRowReusedForAnItemWithNoTextShowsNone() {
		GridViewAdapter adapter = new GridViewAdapter(Host.get(), new int[] { R.string.cancel, 0 });
		View row = adapter.getView(0, null, null);
		assertEquals("", text(adapter.getView(1, row, null), R.id.popupitem_name));
	}
}
