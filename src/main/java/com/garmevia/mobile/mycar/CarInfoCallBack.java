/*
 * Receives device data from DeviceDataService; null means the refresh failed.
 */
package com.garmevia.mobile.mycar;

import com.garmevia.mobile.bean.DeviceDataBean;

public interface CarInfoCallBack {
	
	public void refreshDevice(DeviceDataBean databean);
}
