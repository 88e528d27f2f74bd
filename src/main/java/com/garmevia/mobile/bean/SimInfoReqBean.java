/*
 * Request body holding only a SIM card number, kept as given by its setter.
 */
package com.garmevia.mobile.bean;

/**
 * SIM卡信息请求实体
 *
 */
public class SimInfoReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * SIM卡号
	 */
	private String simNo;

	public String getSimNo() {
		return simNo;
	}

	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}

}
