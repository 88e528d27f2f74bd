/*
 * Row of the local table tb_remote_image for a picture received from remote capture: xUtils'
 * database layer stores the name, url, time and state columns, with id as the key column.
 */
package com.garmevia.mobile.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;

import net.tsz.afinal.http.HttpHandler;

/**
 * 远程拍照收到的图片（本地数据库记录）
 *
 */
@Table(name = "tb_remote_image")
public class RemoteImage {

	@Id
	private int id;

	@Column(column = "name")
	private String name;// 本地文件名

	@Column(column = "url")
	private String url;// 图片地址

	@Column(column = "time")
	private String time;// 拍摄时间(毫秒)

	@Column(column = "state")
	private int state;// 0下载失败，1下载成功，2等待下载

	@Transient
	public boolean isSelect = false;

	/** 正在进行的下载，stop()结束下载 */
	@Transient
	public HttpHandler<File> handler;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
