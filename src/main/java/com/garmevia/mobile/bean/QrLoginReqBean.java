/*
 * A request that carries the scanned QR text in scanMsg, together with the inherited header.
 */
package com.garmevia.mobile.bean;

/**
 * 扫码登录请求bean
 * 
 */
public class QrLoginReqBean extends BaseReqBean {

	private static final long serialVersionUID = -6701764235910332835L;

	/**
	 * 扫码的字段
	 */
	private String scanMsg;

	public String getScanMsg() {
		return scanMsg;
	}

	public void setScanMsg(String scanMsg) {
		this.scanMsg = scanMsg;
	}

}
