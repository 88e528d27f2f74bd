/*
 * Stand-alone fragment version of the four-step connection guide, with its own layout. Its
 * constructor sets the host and the progress indicator; onCreateView inflates the view once and
 * redraws on every call. Clicks change step and then call init to redraw. Reaching step 3 before
 * the view is destroyed, or receiving a grant, sets the "device_first" preference that
 * Fragment_device reads to false.
 */
package com.garmevia.mobile.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.ftp.Activity_ftp_main;
import com.garmevia.mobile.main.Abstract_Fragment;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

import java.util.List;

public class Fragment_device_first extends Abstract_Fragment implements
		OnClickListener, FTPListener {

	public Fragment_device_first() {
	}

	/**
	 * Sets the host and indicator directly; with the no-argument constructor both stay null, and
	 * init then returns without drawing.
	 */
	public Fragment_device_first(MainActivity main) {
		this.main = main;
		mInfo = InfoUtil.getInstance(main);
	}

	private View mView;

	Button firstBtn;

	Button secondBtn;

	TextView txtInfo;

	ImageView imgCenter;

	InfoUtil mInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {

			mView = inflater.inflate(R.layout.fragment_device_first,
					null);

			firstBtn = (Button) findViewById(R.id.firstBtn);
			secondBtn = (Button) findViewById(R.id.secondBtn);
			txtInfo = (TextView) findViewById(R.id.infoTxt);
			imgCenter = (ImageView) findViewById(R.id.guidTop);

			firstBtn.setOnClickListener(this);
			secondBtn.setOnClickListener(this);
		}

		// Called on every onCreateView, not only the first, so a recreated view shows the current
		// step.
		init();

		return mView;
	}

	private View findViewById(int id) {
		return mView.findViewById(id);
	}

	@Override
	public void init() {

		if (mView == null || main == null)
			return;

		if (main.mBack != null)
			main.mBack.setOnClickListener(this);

		if (step == 0) {
			main.mBack.setVisibility(View.GONE);
			txtInfo.setText("启动镭射眼智能后视镜");
			txtInfo.setVisibility(View.VISIBLE);
			imgCenter.setImageResource(R.drawable.fragment_device_first_step1);
			firstBtn.setText("下一步");
			secondBtn.setVisibility(View.GONE);
		} else if (step == 1) {
			txtInfo.setText("开启智能后视镜WLAN热点");
			txtInfo.setVisibility(View.VISIBLE);
			imgCenter.setImageResource(R.drawable.fragment_device_first_step2);
			main.mBack.setVisibility(View.VISIBLE);
			secondBtn.setVisibility(View.GONE);
			firstBtn.setText("下一步");
		} else if (step == 2) {
			txtInfo.setText("选择名称为LEX1 xxxx 的WLAN");
			txtInfo.setVisibility(View.VISIBLE);
			imgCenter.setImageResource(R.drawable.fragment_device_first_step3);
			firstBtn.setText("选择设备WLAN");
			secondBtn.setVisibility(View.VISIBLE);
			main.mBack.setVisibility(View.VISIBLE);
			secondBtn.setText("连接完成");
		} else if (step > 2) {
			main.mBack.setVisibility(View.VISIBLE);
			txtInfo.setVisibility(View.INVISIBLE);
			firstBtn.setText("检查网络");
			secondBtn.setVisibility(View.VISIBLE);
			secondBtn.setText("重新连接");
		}
	}

	/**
	 * Uses the same step values and transitions as the guide panel in Fragment_device.
	 */
	int step = 0;

	@Override
	public void onClick(View v) {
		if (v.equals(firstBtn)) {
			if (step > 1) {
				gotoSetting();
			} else if (step < 3) {
				step++;
			}
		} else if (v.equals(secondBtn)) {
			connect();
			if (step < 3) {
				step++;
			}
		} else if (v.getId() == R.id.leftBtn) {
			step--;
		}

		init();
	}

	public void gotoSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		// Leaving after reaching step 3 marks the guide as done even if no grant arrived.
		if (step >= 3) {
			PreferenceUtil.setBoolean(main, "device_first", false);
		}
		super.onDestroyView();
	}

	@Override
	public void refreshCurrentDir(List<MyFTPFile> list, String currentDir) {
	}

	@Override
	public void connectStatus(boolean isConnect) {
		if (isConnect) {
			mInfo.setInfoText("Ftp服务器连接成功，正在等待授权！");
		} else {
			ToastUtil.showL(main, "连接失败请在后视镜点击授权");
			mInfo.disMiss();
		}

		init();
	}

	@Override
	public void reform(int type) {
		// On a grant, stores the preference, dismisses the indicator and redraws, then opens the
		// file browser through this fragment's own startActivity.
		if (type == FTPContext.MSG_CMD_GRANT_OK) {
			ToastUtil.showL(main, "获取授权成功！");
			PreferenceUtil.setBoolean(main, "device_first", false);
			mInfo.disMiss();
			init();

			Intent intent = new Intent();
			intent.setClass(main, Activity_ftp_main.class);
			startActivity(intent);

		} else if (type == FTPContext.MSG_CMD_GRANT_FAILED) {
			ToastUtil.showL(main, "连接失败请在后视镜点击授权");
			mInfo.disMiss();
			init();
		}
	}

	/**
	 * Same flow as Fragment_device.connect, but the indicator shows a fixed text instead of a
	 * string resource.
	 */
	public void connect() {
		mInfo.showInfo("正在连接FTP服务器");
		if (!FTPContext.isWifiOpen(main)) {
			ToastUtil.showL(main, "未连接wifi！");
			mInfo.disMiss();
		} else {

			if (!FTPContext.ISConnecting) {
				FTPContext.executeConnectRequest();
			}
		}
	}
}
