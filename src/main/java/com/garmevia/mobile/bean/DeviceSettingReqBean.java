/*
 * Request for a device's settings: the device ID plus the array of setting types wanted, where the
 * array is kept as passed and not copied.
 */
package com.garmevia.mobile.bean;

/**
 * 设置参数列表请求实体
 *
 */
public class DeviceSettingReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 设备ID
	 */
	private String deviceNo;
	/**
	 * 设置类型
	 */
	private int[] types;

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public int[] getTypes() {
		return types;
	}

	public void setTypes(int[] types) {
		this.types = types;
	}

}
