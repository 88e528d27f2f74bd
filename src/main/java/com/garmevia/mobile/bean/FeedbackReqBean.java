/*
 * Feedback request holding the text the user wrote and the phone's device ID, each kept exactly as
 * its setter receives it.
 */
package com.garmevia.mobile.bean;

/**
 * 意见反馈请求实体
 *
 */
public class FeedbackReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 反馈内容
	 */
	private String content;
	/**
	 * 手机设备ID
	 */
	private String deviceNo;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

}
