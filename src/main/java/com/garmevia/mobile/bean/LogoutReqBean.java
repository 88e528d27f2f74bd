/*
 * Logout request body holding only the phone's device ID, through a plain getter and setter.
 */
package com.garmevia.mobile.bean;

/**
 * 退出登录请求实体
 *
 */
public class LogoutReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 手机设备ID
	 */
	private String deviceNo;

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

}
