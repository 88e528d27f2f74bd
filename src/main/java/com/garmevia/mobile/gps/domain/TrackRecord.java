package com.garmevia.mobile.gps.domain;

import java.io.Serializable;

/**
 * One drive record of the list "/api/car/DriveRecordList". url, begin, end and distance come from
 * the server (read by field name); beginTime, endTime and date are the display texts the list sets.
 */
public class TrackRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 轨迹文件(zip)地址 */
	private String url;
	/** 开始时间 yyyy-MM-dd HH:mm:ss */
	private String begin;
	/** 结束时间 yyyy-MM-dd HH:mm:ss */
	private String end;
	/** 行驶距离(米) */
	private double distance;

	private String beginTime;
	private String endTime;
	private String date;

	public String getUrl() {
		return url;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public double getDistance() {
		return distance;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
