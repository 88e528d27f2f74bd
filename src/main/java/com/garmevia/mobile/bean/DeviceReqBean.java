/*
 * Request body holding only the device ID, set and read through its plain getter and setter.
 */
package com.garmevia.mobile.bean;

/**
 * 设备请求实体
 *
 */
public class DeviceReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 设备ID
	 */
	private String deviceNo;

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

}
