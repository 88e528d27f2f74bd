/*
 * Opens a detail screen for a downloaded file when its view is clicked. Video files go to
 * VideoTrackActivity with name, millSeconds, deviceId and path. Other files go to PhotoPosActivity
 * with name, pos and path.
 */
package com.garmevia.mobile.async;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garmevia.mobile.gps.PhotoPosActivity;
import com.garmevia.mobile.gps.VideoTrackActivity;

import java.io.File;

public class AsyncClickListener implements android.view.View.OnClickListener {

	/**
	 * Only passed on for videos. pos is only passed on for photos.
	 */
	long millSeconds = 0;

	// 是否是视频
	boolean isVideo = false;
	String pos;
	String fileName;
	File mFile;

	Context mContext;

	String deviceId ;

	/***
	 * 
	 * @param file
	 *            path
	 * @param fileName
	 *            显示的文件名
	 * @param pos
	 *            图片需要传
	 * @param isVideo
	 *            是否是视频
	 * @param context
	 * @param millSeconds
	 *            视频需要传这个参数
	 * @param deviceId
	 *            设备ID
	 */
	public AsyncClickListener(File file, String fileName, String pos, boolean isVideo, Context context, long millSeconds, String deviceId) {
		this.fileName = fileName;
		this.pos = pos;
		this.isVideo = isVideo;
		this.mContext = context;
		this.millSeconds = millSeconds;
		this.mFile = file;
		this.deviceId = deviceId ;
	}

	@Override
	public void onClick(View v) {

		// mFile must not be null in either branch, because getAbsolutePath is called on it.
		if (isVideo) {
			Intent intent = new Intent(mContext, VideoTrackActivity.class);
			intent.putExtra("name", fileName);
			intent.putExtra("millSeconds", millSeconds);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("path", mFile.getAbsolutePath());
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, PhotoPosActivity.class);
			intent.putExtra("name", fileName);
			intent.putExtra("pos", pos);
			intent.putExtra("path", mFile.getAbsolutePath());
			mContext.startActivity(intent);
		}
	}

}
