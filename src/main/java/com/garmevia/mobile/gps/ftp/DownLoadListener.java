/*
 * Bridges ftp4j transfer callbacks to a handler. On completion, abort or failure it records the
 * outcome on its item and posts that item with what = 1, so one message code covers every end
 * state and the receiver reads getStatus to tell them apart.
 */
package com.garmevia.mobile.gps.ftp;

import android.os.Message;

import com.garmevia.mobile.gps.adapter.DisplayHandler;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

public class DownLoadListener implements FTPDataTransferListener {
	private DownLoadItem mItem;
	private DisplayHandler mHandler;
	
	public DownLoadListener(DownLoadItem downItem,DisplayHandler handler) {
		mItem = downItem;
		mHandler = handler;
	}

	@Override
	public void started() {

	}

	@Override
	public void transferred(int length) {

	}

	@Override
	public void completed() {
		mItem.setStatus(DownLoadItem.SUCCESS);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = mItem;
		mHandler.sendMessage(msg);
	}

	@Override
	public void aborted() {
		mItem.setStatus(DownLoadItem.FAILD);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = mItem;
		mHandler.sendMessage(msg);
	}

	@Override
	public void failed() {
		mItem.setStatus(DownLoadItem.FAILD);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = mItem;
		mHandler.sendMessage(msg);
	}
}
