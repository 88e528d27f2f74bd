/*
 * Keeps one shared FTP client for checking the connection, plus a fixed pool that runs downloads,
 * each on its own short-lived client. init must run before downloadFile, because items are only
 * queued while the pool exists. disConnect closes the shared client and drops the pool. A queued
 * item stays in mDownLoading, so queuing the same object again is ignored.
 */
package com.garmevia.mobile.gps.ftp;

import android.content.Context;

import com.garmevia.ftpclient.FTPContext;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GFtpUtils {
	public static FTPClient mFtpClient;
	public static String ip= "" ;
	public static final int port = 3721 ;
	
	public static ExecutorService mThreadPool=null;
	public static Vector<DownLoadItem> mDownLoading = new Vector<DownLoadItem>();
	
	private GFtpUtils(){
		
	}
	
	/**
	 * Creates the client and a pool of five threads only when they are missing, then connects and
	 * logs in if not already connected. Any exception there returns false, while the pool stays
	 * created.
	 */
	public static boolean init(Context context){
		if(mFtpClient==null){
			mFtpClient = new FTPClient();
		}
		if (mThreadPool==null) {
			mThreadPool=Executors.newFixedThreadPool(5);
		}
		try {
			if (!mFtpClient.isConnected()) {
				mFtpClient.connect(FTPContext.ip, port);
				mFtpClient.login("GarmeVia", FTPContext.TELE_DEVICENO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	public static boolean isConnect(){
		return mFtpClient==null?false:mFtpClient.isConnected();
	}
	
	public static void disConnect(){
		if(isConnect()){
			try {
				// The disconnect runs on a separate thread, so this method returns without waiting
				// for the network.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mFtpClient.disconnect(true);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						} catch (FTPException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(mThreadPool!=null){
					mThreadPool.shutdown();
				}
			}
		}else if(mThreadPool!=null){
			mThreadPool.shutdown();
		}
		// The pool is shut down and cleared even when not connected, so downloadFile does nothing
		// until init runs again.
		mThreadPool = null;
	}
	
	public static void downloadFile(DownLoadItem item,DownLoadListener listener){
		// contains relies on equals, which DownLoadItem does not override, so only the very same
		// object counts as a duplicate.
		if(mThreadPool!=null && !mDownLoading.contains(item)){
			mDownLoading.add(item);
			mThreadPool.execute(new DownLoadRun(item, listener));
		}
	}
	
	public static class DownLoadRun implements Runnable{
		private DownLoadItem mItem;
		private DownLoadListener mListener;
		public DownLoadRun(DownLoadItem item, DownLoadListener listener) {
			mItem = item;
			mListener = listener;
		}

		@Override
		public void run() {
			// Each run opens its own client and closes it in finally, so parallel downloads do not
			// share the static client.
			FTPClient client = new FTPClient();
			try {
				client.connect(FTPContext.ip, FTPContext.port);
				client.login("GarmeVia", FTPContext.TELE_DEVICENO);
				if(mItem.isDirectory){
					client.changeDirectory(mItem.getmDirPath());
					String[] names = client.listNames();
					if(names.length < 1){
						mListener.failed();
						return;
					}
					// Takes the last listed name, cuts it at its first dot and adds .jpg, so
					// a.b.mp4 becomes a.jpg. A name without a dot makes substring throw, which the
					// catch reports as failed.
					String fileName = names[names.length-1];
					fileName = fileName.substring(0, fileName.indexOf("."));
					fileName = fileName + ".jpg";
					mItem.setmFileName(fileName);
					File localFile = FTPContext.sFtpContext.directory.getMyLocalFilePath("/.thumbnail/" + fileName);
					//下载成功图片本地地址
					mItem.setmLocalFile(localFile);
					// An existing local thumbnail counts as done, and the transfer is skipped.
					if(localFile!=null && localFile.exists()){
						mListener.completed();
						return;
					}
				}
				client.changeDirectory(mItem.getmPath());
				client.download(mItem.getmFileName(), mItem.getmLocalFile(), mListener);
			} catch (Exception e) {
				e.printStackTrace();
				mListener.failed();
			}finally{
				try {
					client.disconnect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
