/*
 * Entry menu for the remote share: three tiles each open Activity_ftp with a TYPE extra, which
 * there picks the event, photo or record folder. The screen registers as an FTP listener on every
 * resume. Of its callbacks only reform acts, showing a toast on connect failure and offering the
 * next queued received file in a choice dialog. A static FinishHandler is created in initView, and
 * finishInstance posts an empty message to it.
 */
package com.garmevia.mobile.ftp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class Activity_ftp_main extends BaseActivity implements FTPListener{
	static final String TYPE = "TYPE";
	/**
	 * Category codes read by Activity_ftp: 1 opens /drive_event, 2 opens /drive_photo and 3 opens
	 * /drive_record, while 0 there means the extra was absent.
	 */
	static final int BUMPS = 1, PICS = 2, VIDEOS = 3;
	View dirs, bumps, pics, videos;
	/**
	 * Static and replaced on each initView, so finishInstance reaches the handler of the most
	 * recently created instance.
	 */
	static FinishHandler handler = null;

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_ftp_main);
		dirs = findViewById(R.id.dirs);
		bumps = findViewById(R.id.bumps);
		pics = findViewById(R.id.pics);
		videos = findViewById(R.id.videos);
		handler = new FinishHandler(this);
		bumps.setOnClickListener(this);
		pics.setOnClickListener(this);
		videos.setOnClickListener(this);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("镭射眼");
	}

	@Override
	protected void onResume() {
		super.onResume();
		FTPContext.addListener(this);
	}

	public static class FinishHandler extends Handler {
		BaseActivity activity;

		public FinishHandler(BaseActivity activity) {
			WeakReference<BaseActivity> mActivity = new WeakReference<BaseActivity>(activity);
			BaseActivity current = mActivity.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only bumps, pics and videos get this listener; each tap starts Activity_ftp with its own
		// code.
		if (v == bumps) {
			Intent intent = new Intent();
			intent.setClass(context, Activity_ftp.class);
			intent.putExtra(TYPE, BUMPS);
			startActivity(intent);
		} else if (v == pics) {
			Intent intent = new Intent();
			intent.setClass(context, Activity_ftp.class);
			intent.putExtra(TYPE, PICS);
			startActivity(intent);
		} else if (v == videos) {
			Intent intent = new Intent();
			intent.setClass(context, Activity_ftp.class);
			intent.putExtra(TYPE, VIDEOS);
			startActivity(intent);
		}
	}

	@Override
	public void refreshCurrentDir(List<MyFTPFile> list, String path) {
		
	}

	@Override
	public void connectStatus(boolean connected) {
		
	}

	@Override
	public void reform(int what) {
		if (what == FTPContext.MSG_CMD_CONNECT_FAILED) {
			ToastUtil.showL(context, R.string.ftp_info_connect_fail);
		} else if ((what == FTPContext.MSG_RECEIVE_SERVERBUSYING) || (what == FTPContext.MSG_RECEIVE_NOGRANT) || (what == FTPContext.MSG_RECEIVE_LOCK)) {

		} else if (what == FTPContext.MSG_RECEIVE_FILE) {
			if (FTPContext.TODownload.size() >= 1) {
				final String filePath = FTPContext.TODownload.get(0);
				FTPContext.TODownload.remove(filePath);
				Dialog_Choose_Info dlg_choose_info = new Dialog_Choose_Info(context, R.style.loading_dialog);
				dlg_choose_info.setOnclicklistener(new FTPContext.DialogClickListener(filePath, dlg_choose_info));
				dlg_choose_info.show();
			}
		}
	}

	/**
	 * Does nothing until some initView has created the handler; after that it posts message 0,
	 * which handleMessage only passes on to Handler.
	 */
	public static void finishInstance() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

}
