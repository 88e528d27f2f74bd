/*
 * Sets connectivity through Robolectric's ConnectivityManager shadow and checks two NetworkUtil
 * answers. isConnected must be true on LTE mobile data. isNetAvailable must be false with no
 * active network and both mobile and wifi disconnected.
 */
package com.garmevia.mobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's checks of the phone's network (NetworkUtil). */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest extends Steps {

	/**
	 * Builds a NetworkInfo whose detailed and plain states agree; the fourth argument, true, marks
	 * it available even when disconnected.
	 */
	static NetworkInfo info(int type, int subtype, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void mobileDataOnLteCountsAndWifiSwitchedOnWithoutAnAccessPointDoesNot() {
		ConnectivityManager cm = (ConnectivityManager) Host.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setBackgroundDataSetting(true); // as Android answers since 4.0
		shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
		assertTrue(NetworkUtil.isConnected(Host.get()));
		// With no active network, the per-type infos set next, both disconnected, are what
		// isNetAvailable is left to look at.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, 0, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, 0, false));
		assertFalse(NetworkUtil.isNetAvailable(Host.get()));
	}
}
