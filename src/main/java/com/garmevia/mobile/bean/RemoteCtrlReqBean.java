/*
 * A remote capture request made of a device number and an action code: 1 asks for a picture and 2
 * for a video, matching the two constants.
 */
package com.garmevia.mobile.bean;

/**
 * 远程控制图像/视频请求实体
 *
 */
public class RemoteCtrlReqBean extends BaseReqBean {

	private static final long serialVersionUID = -5564452894302590852L;
	
	/**
	 * 请求远程控制图像
	 */
	public final static int REMOTE_GRAPH = 1;
	/**
	 * 请求远程控制视频
	 */
	public final static int REMOTE_VEDIO = 2;
	
	/**
	 * 设备ID
	 */
	private String deviceNo;
	
	/**
	 * 请求类型 1-拍图 2-录像  
	 */
	private int action;

	public String getDeviceNo() {
		return deviceNo;
	}

	public int getAction() {
		return action;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	/**
	 * Any int is stored; it is not checked against REMOTE_GRAPH or REMOTE_VEDIO.
	 */
	public void setAction(int action) {
		this.action = action;
	}

}
