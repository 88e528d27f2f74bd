/*
 * Shows two remote-capture switches for the default device and keeps them in step with the server.
 * onCreate binds the views, and initData fetches setting types 1 and 2 to set both flags, both
 * icons and the saved copies. Each icon tap in onClick changes the flags and icons at once, then
 * commitData sends both states. A successful reply moves the saved copies forward. A refused or
 * failed reply makes restoreSettings put the flags and icons back to the saved copies.
 */
package com.garmevia.mobile.carctrl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceSettingBean;
import com.garmevia.mobile.bean.DeviceSettingReqBean;
import com.garmevia.mobile.bean.DeviceUptSettingReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.ToastUtil;

import java.util.ArrayList;

public class RemoteSettingActivity extends Activity implements View.OnClickListener {
	public static String TAG = "devuser";
	public static final String REMOTE_VEDIO = "remote_vedio";
	public static final String REMOTE_TIME_PICK = "remote_time_pick";
	LogUtils logUtils;
	ImageView imgParkMonitor, imgTimingShot;
	ImageButton leftBtn;
	/**
	 * Working flags for setting types 1 and 2. onClick changes them before the server answers, so
	 * they can run ahead of the saved copies until a commit settles.
	 */
	boolean isRemoteVedioOn;
	boolean isRemoteTimePickOn;
	// The states the device last took; a refused or failed commit puts them back.
	boolean savedVedioOn, savedTimePickOn;
	/**
	 * Last settings list received by initData; it is only read inside that callback.
	 */
	ArrayList<DeviceSettingBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_monitor);
		logUtils = LogUtils.getLogger(TAG);
		imgParkMonitor = (ImageView) findViewById(R.id.park_monitor_icon);
		imgTimingShot = (ImageView) findViewById(R.id.park_monitor_timing_shot_icon);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);

		initData();
		initListener();
	}

	private void initData() {
		DeviceSettingReqBean bean = new DeviceSettingReqBean();
		bean.setDeviceNo(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		// Asks for types 1 and 2 only, the same two types that commitData writes back.
		bean.setTypes(new int[] { 1, 2 });
		NetTask task = new NetTask(this);
		task.setInqVal(bean, TuHuConfig.HTTP_DEVICE_SETTING);
		task.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				// A null response is dropped without any message and leaves the flags at their
				// earlier values.
				if (res != null) {
					if (res.isSuccessful()) {
						list = (ArrayList<DeviceSettingBean>) res.getList("settings", new DeviceSettingBean());
						// A status of 1 means on and any other value means off. Types other than 1
						// and 2 are ignored, and a type missing from the list keeps its flag as it
						// was.
						for (DeviceSettingBean settingBean : list) {
							if (settingBean.getType() == 1) {
								isRemoteVedioOn = settingBean.getStatus() == 1 ? true : false;
							} else if (settingBean.getType() == 2) {
								isRemoteTimePickOn = settingBean.getStatus() == 1 ? true : false;
							}
						}
						imgParkMonitor.setSelected(isRemoteVedioOn);
						imgTimingShot.setSelected(isRemoteTimePickOn);
						// The saved copies start from the fetched states so that a later failed
						// commit rolls back to them. If this fetch fails they keep their default
						// false.
						savedVedioOn = isRemoteVedioOn;
						savedTimePickOn = isRemoteTimePickOn;
					} else {
						logUtils.e("error==" + res.getError());
						ToastUtil.showS(getBaseContext(), res.getError());
					}
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getBaseContext(), strMsg);
			}
		});
		task.taskStart();
	}

	private void commitData(final boolean isPickPic) {
		DeviceUptSettingReqBean bean = new DeviceUptSettingReqBean();
		// Both types are always sent with the current flags, so the request carries the full state
		// rather than just the tapped switch.
		ArrayList<DeviceSettingBean> settings = new ArrayList<>();
		DeviceSettingBean setVedio = new DeviceSettingBean();
		DeviceSettingBean setPickPic = new DeviceSettingBean();
		setPickPic.setType(2);
		setVedio.setType(1);
		setPickPic.setStatus(isRemoteTimePickOn ? 1 : 0);
		setVedio.setStatus(isRemoteVedioOn ? 1 : 0);
		settings.add(setVedio);
		settings.add(setPickPic);
		bean.setSettings(settings);
		bean.setDeviceNo(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		NetTask task = new NetTask(this);
		task.isShowDialog(true);
		task.setInqVal(bean, TuHuConfig.HTTP_DEVICE_UPT_SETTING);
		task.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				if (res.isSuccessful()) {
					ToastUtil.showS(getBaseContext(), "设置成功");
					// Read from the sent beans rather than the flags, so the saved copies record
					// exactly the states the server accepted.
					savedVedioOn = setVedio.getStatus() == 1;
					savedTimePickOn = setPickPic.getStatus() == 1;
				} else {
					// Only code 0 gets a failure toast; other non-success codes show none, yet the
					// rollback below runs for every refused reply.
					if (res.getCode() == 0) {
						ToastUtil.showS(getBaseContext(), "设置失败");
					}
					restoreSettings();
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getBaseContext(), "设置失败");
				restoreSettings();
			}
		});
		task.taskStart();
	}

	/**
	 * Puts both flags and both icons back to the last confirmed states, undoing the change that
	 * onClick made before committing.
	 */
	private void restoreSettings() {
		isRemoteVedioOn = savedVedioOn;
		isRemoteTimePickOn = savedTimePickOn;
		imgParkMonitor.setSelected(isRemoteVedioOn);
		imgTimingShot.setSelected(isRemoteTimePickOn);
	}

	/**
	 * Same three-way toggle as onClick, but with no commit, so only the flags and icons change.
	 */
	protected void initLayout(boolean isPickPic) {
		if (isPickPic) {
			if (!isRemoteVedioOn && !isRemoteTimePickOn) {
				isRemoteTimePickOn = true;
			} else if (isRemoteTimePickOn) {
				isRemoteTimePickOn = false;
			} else {
				isRemoteTimePickOn = true;
				isRemoteVedioOn = false;
				imgParkMonitor.setSelected(isRemoteVedioOn);
			}
			imgTimingShot.setSelected(isRemoteTimePickOn);
		} else {
			if (!isRemoteVedioOn && !isRemoteTimePickOn) {
				isRemoteVedioOn = true;
			} else if (isRemoteVedioOn) {
				isRemoteVedioOn = false;
			} else {
				isRemoteVedioOn = true;
				isRemoteTimePickOn = false;
				imgTimingShot.setSelected(isRemoteTimePickOn);
			}
			imgParkMonitor.setSelected(isRemoteVedioOn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.park_monitor_icon:// 陪车录影
			// Three cases. Both off turns video on. Video on turns it off. Timed shots on turns
			// video on and timed shots off, so (false, true) becomes (true, false). The other icon
			// is redrawn only in that last case.
			if (!isRemoteVedioOn && !isRemoteTimePickOn) {
				isRemoteVedioOn = true;
			} else if (isRemoteVedioOn) {
				isRemoteVedioOn = false;
			} else {
				isRemoteVedioOn = true;
				isRemoteTimePickOn = false;
				imgTimingShot.setSelected(isRemoteTimePickOn);
			}
			imgParkMonitor.setSelected(isRemoteVedioOn);
			// The icons already show the new state; commitData either confirms it or rolls it
			// back.
			commitData(false);
			break;
		case R.id.park_monitor_timing_shot_icon:// 陪车抓拍
			// Mirror of the video case with the two roles swapped.
			if (!isRemoteVedioOn && !isRemoteTimePickOn) {
				isRemoteTimePickOn = true;
			} else if (isRemoteTimePickOn) {
				isRemoteTimePickOn = false;
			} else {
				isRemoteTimePickOn = true;
				isRemoteVedioOn = false;
				imgParkMonitor.setSelected(isRemoteVedioOn);
			}
			imgTimingShot.setSelected(isRemoteTimePickOn);
			commitData(true);
			break;
		default:
			break;
		}
	}

	private void initListener() {
		imgParkMonitor.setOnClickListener(this);
		imgTimingShot.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}
}
