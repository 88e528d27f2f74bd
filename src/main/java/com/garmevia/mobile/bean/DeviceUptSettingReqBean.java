/*
 * A request that carries a device number and a list of DeviceSettingBean entries, together with
 * the inherited header.
 */
package com.garmevia.mobile.bean;

import java.util.ArrayList;

/**
 * 修改设置参数请求实体
 * 
 */
public class DeviceUptSettingReqBean extends BaseReqBean {
	private String deviceNo;
	private ArrayList<DeviceSettingBean> settings;

	public ArrayList<DeviceSettingBean> getSettings() {
		return settings;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show through in
	 * this request.
	 */
	public void setSettings(ArrayList<DeviceSettingBean> settings) {
		this.settings = settings;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

}
