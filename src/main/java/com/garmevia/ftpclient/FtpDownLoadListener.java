/*
 * Callback contract that FTP download code uses to report progress and completion.
 */
package com.garmevia.ftpclient;

import com.garmevia.mobile.async.data.Async_record;

import java.util.List;

public interface FtpDownLoadListener {
	/**
	 * Receives the Async_record list once downloading ends.
	 */
	public void onDownloadEnd(List<Async_record> list);
	public void updateProgress(List<Async_record> list);
}
