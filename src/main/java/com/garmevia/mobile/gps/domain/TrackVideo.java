/*
 * Plain data holder for one recorded video segment. It keeps a begin and end time as longs, a
 * begin recording time stored separately as a string, a file name and size, and a track flag, with
 * no checking or conversion.
 */
package com.garmevia.mobile.gps.domain;

public class TrackVideo {
	private long beginTime;
	private long endTime;
	private String fileName;
	private String beginRecTime;
	/**
	 * Starts true, so a new instance reports a track until setHaveTrack(false) is called.
	 */
	private boolean isHaveTrack = true;
	private long fileSize;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isHaveTrack() {
		return isHaveTrack;
	}

	public void setHaveTrack(boolean isHaveTrack) {
		this.isHaveTrack = isHaveTrack;
	}

	public TrackVideo() {
	}

	public String getBeginRecTime() {
		return beginRecTime;
	}

	public void setBeginRecTime(String beginRecTime) {
		this.beginRecTime = beginRecTime;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
