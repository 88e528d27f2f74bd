/*
 * A request that pairs a device number with a push token, uToken, together with the inherited
 * header; neither string is checked.
 */
package com.garmevia.mobile.bean;

/**
 * 更新Push Token请求实体
 *
 */
public class UpdateUtokenReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 设备ID
	 */
	private String deviceNo;
	/**
	 * uToken
	 */
	private String uToken;
	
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
