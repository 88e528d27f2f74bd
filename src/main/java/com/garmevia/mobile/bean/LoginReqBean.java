/*
 * Request body shared by login and registration: phone number, password, source code, the phone's
 * name and device ID, and the push token. Each of the six fields has a plain getter and setter
 * with no checks, so an empty or null value is passed on exactly as it is given.
 */
package com.garmevia.mobile.bean;

/**
 * 登录/注册请求实体
 *
 */
public class LoginReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 密码
	 */
	private String pwd;
	/**
	 * 来源 2-手机
	 */
	private int from;
	/**
	 * 手机名称
	 */
	private String deviceName;
	/**
	 * 手机设备ID
	 */
	private String deviceNo;
	/**
	 * 推送token
	 */
	private String uToken;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getuToken() {
		return uToken;
	}

	public void setuToken(String uToken) {
		this.uToken = uToken;
	}

}
