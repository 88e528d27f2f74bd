/*
 * Rename request for one device: the device ID and the new name, each stored exactly as its setter
 * gets it, with no trimming or checks.
 */
package com.garmevia.mobile.bean;

/**
 * 设备重命名请求实体
 *
 */
public class RenameReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 设备ID
	 */
	private String deviceNo;
	/**
	 * 新名称
	 */
	private String name;

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
