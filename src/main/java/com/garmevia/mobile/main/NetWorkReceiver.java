/*
 * Broadcast receiver built with MainActivity. On each broadcast it asks DeviceDataService to
 * reload the device list when the network is available. It then sends message 3 to MainActivity's
 * static handler, whether or not the network is up.
 */
package com.garmevia.mobile.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.util.NetworkUtil;

public class NetWorkReceiver extends BroadcastReceiver {

	MainActivity mMain;

	public NetWorkReceiver(MainActivity main) {
		mMain = main;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (NetworkUtil.isNetAvailable(context)) {
			Intent dataIntent = new Intent(context, DeviceDataService.class);
			dataIntent.setAction(DeviceDataService.DEVICE_LIST);
			context.startService(dataIntent);
		}
		MainActivity.mMainHandler.sendEmptyMessage(3);
	}

}
