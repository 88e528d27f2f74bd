/*
 * Mutable record for one FTP download, shared by three parties: the caller that queues it, the
 * worker that may fill in its file name and local file, and the listener that sets the outcome.
 * Status starts as DOWNLOADING and becomes SUCCESS or FAILD when the transfer ends.
 */
package com.garmevia.mobile.gps.ftp;

import android.widget.ImageView;

import com.garmevia.ftpclient.MyFTPFile;

import java.io.File;

public class DownLoadItem {
	private String mPath;//本地相对于ftp根目录路径
	public MyFTPFile mFtpFile;
	private File mLocalFile;
	private String mDirPath;//本地相对于ftp根目录路径(目录)
	private String mDeviceNo;
	/**
	 * When true, the worker picks the file from the listing of mDirPath instead of using a preset
	 * file name, and targets a local thumbnail.
	 */
	public boolean isDirectory = false;
	public long size = 0;
	private String mFileName;
	private ImageView mImage;
	/**
	 * Holds one of the three constants declared below.
	 */
	private int status = DOWNLOADING;
	public String getmPath() {
		return mPath;
	}
	public  static final int SUCCESS = 0;
	public static final int FAILD = 1;
	public static final int DOWNLOADING = 2;
	
	public String getmDirPath() {
		return mDirPath;
	}
	public void setmDirPath(String mDirPath) {
		this.mDirPath = mDirPath;
	}
	public void setmPath(String mPath) {
		this.mPath = mPath;
	}
	public String getmDeviceNo() {
		return mDeviceNo;
	}
	public void setmDeviceNo(String mDeviceNo) {
		this.mDeviceNo = mDeviceNo;
	}
	
	
	public File getmLocalFile() {
		return mLocalFile;
	}
	public void setmLocalFile(File mLocalFile) {
		this.mLocalFile = mLocalFile;
	}
	public ImageView getmImage() {
		return mImage;
	}
	public void setmImage(ImageView mImage) {
		this.mImage = mImage;
	}
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
