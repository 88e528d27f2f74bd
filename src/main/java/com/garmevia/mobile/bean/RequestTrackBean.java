/*
 * A paged track request made of a device number, a page size and a page index, together with the
 * inherited header.
 */
package com.garmevia.mobile.bean;

public class RequestTrackBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	private String deviceNo; // 设备ID
	/**
	 * Nothing here limits pSize or pIndex, so zero or negative values pass through unchanged.
	 */
	private int pSize; // 页大小
	private int pIndex; // 页码

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public int getpSize() {
		return pSize;
	}

	public void setpSize(int pSize) {
		this.pSize = pSize;
	}

	public int getpIndex() {
		return pIndex;
	}

	public void setpIndex(int pIndex) {
		this.pIndex = pIndex;
	}

}
