/*
 * Holds one device of the user's device list and is filled from JSON only: newObject returns a
 * fresh empty instance and praseFromJson sets deviceNo and name from the JSON keys of the same
 * names, with no setters.
 */
package com.garmevia.mobile.bean;

import com.garmevia.mobile.network.JsonUtil;
import com.garmevia.mobile.network.ListItem;

/**
 * 用户设备列表中的一个设备
 *
 */
public class DeviceInfoBean implements ListItem {

	private static final long serialVersionUID = 1L;

	private String deviceNo;// 设备ID
	private String name;// 设备名称

	public String getDeviceNo() {
		return deviceNo;
	}

	public String getName() {
		return name;
	}

	@Override
	public DeviceInfoBean newObject() {
		return new DeviceInfoBean();
	}

	@Override
	public void praseFromJson(JsonUtil jsonUtil) {
		deviceNo = jsonUtil.getString("deviceNo");
		name = jsonUtil.getString("name");
	}

}
