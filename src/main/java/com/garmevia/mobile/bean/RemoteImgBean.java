/*
 * Holds an image address and a capture time; it has setters only, so nothing here reads the values
 * back.
 */
package com.garmevia.mobile.bean;

/**
 * 推送收到的远程图片
 *
 */
public class RemoteImgBean {

	private String imgUri;// 图片地址
	private String time;// 拍摄时间

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
