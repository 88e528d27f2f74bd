package com.garmevia.mobile.async.data;

import android.widget.CheckBox;

import com.garmevia.ftpclient.DownloadFTPDataTransferListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import it.sauronsoftware.ftp4j.FTPClient;

import java.net.Socket;
import java.util.concurrent.Future;

/**
 * 同步记录实体
 * 
 */
@Table(name = "tb_async_record")
public class Async_record {

	/**
	 * Declaration order does not match the stored codes. The status column keeps value, not the
	 * ordinal, so reordering constants is harmless, but changing a value changes the meaning of
	 * rows already saved.
	 */
	public static enum Status {
		progess, succ, stop, faild;

		/** 状态值 **/
		public int value;

		static {
			/** 成功值 **/
			succ.value = 0;
			/** 失败值 **/
			faild.value = 1;
			/** 停止值 **/
			stop.value = 2;
			/** 进行中值 **/
			progess.value = 3;
		}

	}

	/** 主键 **/
	@Id
	public int id;
	/** 同步过的文件对应的文件名 **/
	@Column(column = "name")
	public String name;

	/** 同步起始时间 **/
	@Column(column = "startTime")
	public long startTime;

	/** 同步完成时间 **/
	@Column(column = "endTime")
	public long endTime;

	/** 同步文件本地路径 **/
	@Column(column = "path")
	public String path;

	/** 同步文件大小 **/
	@Column(column = "size")
	public long size;

	/** 状态 成功 失败 停止 进行中 **/
	@Column(column = "status")
	public int status = Status.progess.value;

	/** 结束时的大小 **/
	@Column(column = "currentLength")
	public long currentLength;

	/**
	 * Transient fields are not written to tb_async_record and are empty again on records loaded
	 * from the database.
	 */
	@Transient
	public MyFTPFile file;

	
	@Transient
	public boolean isSelect;

	@Transient
	public CheckBox select;

	@Transient
	public FTPClient mClient;

	@Transient
	public Future<?> mFuture;

	@Transient
	public Socket mSocket;

	@Transient
	public DownloadFTPDataTransferListener listener;

	/**
	 * Name and size are copied from the file once, here. setFile later swaps only the reference
	 * and leaves them stale. Neither ftpFile nor its file may be null.
	 */
	public void setMyFtpFile(MyFTPFile ftpFile) {
		file = ftpFile;
		this.name = ftpFile.path;
		this.size = ftpFile.file.getSize();
	}

	@Column(column = "deviceID")
	public String deviceID;

	public MyFTPFile getFile() {
		return file;
	}

	public void setFile(MyFTPFile file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return "Async_record [id=" + id + ", name=" + name + ", startTime="
				+ startTime + ", endTime=" + endTime + ", path=" + path
				+ ", size=" + size + ", state=" + status + ", currentLength="
				+ currentLength + ", status=" + status + ", file=" + file
				+ ", deviceID=" + deviceID + "]";
	}

}
