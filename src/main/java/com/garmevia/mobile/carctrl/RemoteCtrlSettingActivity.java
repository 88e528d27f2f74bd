/*
 * Builds the parking-monitor settings screen. onCreate binds the views, then calls initReadData,
 * initLayout and initListener in that order, because initLayout reads the show flags that
 * initReadData sets. Four icons expand or collapse their setting sections through onClick, and
 * each show flag tracks whether its section is open; opening the park-monitor or the timed-shot
 * section closes the other one if it is open. Settings are fetched from /api/Device/SettingList
 * into the list field and posted to /api/Device/UpdateSetting when the complete button is pressed,
 * and the server results are shown as toasts.
 */
package com.garmevia.mobile.carctrl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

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

/**
 * The activity is its own click and radio-change listener, so every view registered in
 * initListener routes through onClick or onCheckedChanged.
 */
public class RemoteCtrlSettingActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	ImageView imgShotUpload;
	ImageButton leftBtn;
	ArrayList<DeviceSettingBean> list;
	RadioGroup radioShotCyc ;
	RadioGroup rb_park_collision_capture ;
	Button btn_complete;
	EditText mEdtCusTimeShot;	// 定时拍摄自定义间隔
	
	int mShotUpload;			// 照片上传大小
	int mShotCyc;				// 拍摄周期
	int mRepeatSec;				// 重复拍摄间隔
	int mCustomUpload;			// 照片上传大小_自定义数值
	int mTimeBlank;				// 定时拍摄间隔
	int mCustomTimeShot;		// 定时拍照_自定义数
	ImageView imgParkMonitor;
	ImageView imgTimingShot;	// 定时拍摄
	ImageView imgCollisionCapture;	// 碰撞拍照
	
	
	public static String TAG = "RemoteCtrlSetting";
	LogUtils logUtils;
	
	LinearLayout layoutCollisionCapture;	// 碰撞拍照
	LinearLayout layoutMonitorSetting;
	LinearLayout layoutTimingShot;			// 定时拍照
	/**
	 * Each show flag is true while its section is open (for showShotUpload, while its icon is
	 * selected); initLayout turns the starting true values into false, with every section
	 * collapsed.
	 */
	boolean showParkMonitor;				// 停车监控
	boolean  showTimeShot;					// 定时拍摄
	boolean showShotUpload;					// 照片上传大小
	boolean showCollisionCapture;			// 碰撞拍照
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_park_monitor);
		
		logUtils = LogUtils.getLogger(TAG);
		imgShotUpload = (ImageView) findViewById(R.id.park_shot_upload_icon);	// 照片上传大小
		imgParkMonitor = (ImageView) findViewById(R.id.park_monitor_icon);		// 监测时间设置
		imgTimingShot = (ImageView) findViewById(R.id.park_monitor_timing_shot_icon);		// 定时拍照
		imgCollisionCapture = (ImageView) findViewById(R.id.park_collision_capture);
		
		layoutMonitorSetting = (LinearLayout) findViewById(R.id.layout_park_monitor_setting);		// 停车监控选择控件
		layoutTimingShot = (LinearLayout) findViewById(R.id.layout_timing_shot_setting);		// 定时拍照控件
		layoutCollisionCapture = (LinearLayout) findViewById(R.id.layout_park_collision_capture);		// 碰撞拍照控件
		radioShotCyc = (RadioGroup) findViewById(R.id.shot_cyc);		//  重复摄像间隔时间
		rb_park_collision_capture = (RadioGroup) findViewById(R.id.rb_park_collision_capture);		//  碰撞拍照间隔时间
		mEdtCusTimeShot = (EditText) findViewById(R.id.edit_timing_blank_custom);		//  定时拍摄自定义间隔
		btn_complete = (Button) findViewById(R.id.btn_complete);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		
		// initReadData must run before initLayout, since it sets the show flags that initLayout
		// reads.
		initReadData();	// 读取数据
		initLayout();
		initListener();
	}
	
	/**
	 * 初始化显示
	 */
	private void initLayout(){
		// Passing the current flag to initSettingLayout shows the section when the flag is false
		// and hides it when true, and flipping the flag afterwards keeps flag and view in step.
		// For example, showParkMonitor starts true, so the monitor section becomes GONE, its icon
		// is unselected, and the flag ends false.
		initSettingLayout(imgParkMonitor, layoutMonitorSetting, showParkMonitor);
		showParkMonitor = !showParkMonitor;
		initSettingLayout(imgTimingShot, layoutTimingShot, showTimeShot);
		showTimeShot = !showTimeShot;
		initSettingLayout(imgCollisionCapture, layoutCollisionCapture, showCollisionCapture);
		showCollisionCapture = !showCollisionCapture;
		initSettingLayout2(imgShotUpload, showShotUpload);
		showShotUpload = !showShotUpload;
	}
	
	/**
	 * 初始化读入数据
	 */
	private void initReadData() {
		DeviceSettingReqBean lobjSettingList = new DeviceSettingReqBean();
		lobjSettingList.setDeviceNo(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		// Requests setting types 1, 2 and 3 for the default device number.
		int[] types = {1,2,3};
		lobjSettingList.setTypes(types);
		NetTask task = new NetTask(this);
		task.setInqVal(lobjSettingList, "/api/Device/SettingList");
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				// A null response is dropped with no message; on success the "settings" array is
				// parsed into the list field, and on failure the server error is logged and shown.
				if (res != null) {
					if (res.isSuccessful()) {
						list = (ArrayList<DeviceSettingBean>) res.getList("settings",
								new DeviceSettingBean());	// 获取列表数据
					} else {
						logUtils.d("error=="+res.getError());
						ToastUtil.showS(RemoteCtrlSettingActivity.this, res.getError());
					}
				}
			}
			
			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getBaseContext(), strMsg);
			}
		});
		task.taskStart();
		
		mShotCyc = 3;	// 测试数据
		mRepeatSec = 4;	
		mTimeBlank = 7;	
		mShotUpload = 11;	
		showParkMonitor = true;
		showTimeShot = true;
		showShotUpload = true;
		showCollisionCapture = true;
		mCustomUpload = 34;
	}
	
	/**
	 * 提交数据
	 */
	private void initCommitData() {
			// Posts four settings, types 1 to 4, each with literal status, second and first
			// values; the local list here is separate from the list field.
			DeviceUptSettingReqBean lobjSettingList = new DeviceUptSettingReqBean();
			ArrayList<DeviceSettingBean> list = new ArrayList<DeviceSettingBean>();	// 用于存放所有包含的提交数据列表
			lobjSettingList.setDeviceNo(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
			DeviceSettingBean lobjDeviceSetting = new DeviceSettingBean();
			lobjDeviceSetting.setType(1);
			lobjDeviceSetting.setStatus(1);
			lobjDeviceSetting.setSecond(1);
			lobjDeviceSetting.setFirst(1);
			
			DeviceSettingBean lobjDeviceSetting2 = new DeviceSettingBean();
			lobjDeviceSetting2.setType(2);
			lobjDeviceSetting2.setStatus(1);
			lobjDeviceSetting2.setSecond(1);
			lobjDeviceSetting2.setFirst(1);
			
			DeviceSettingBean lobjDeviceSetting3 = new DeviceSettingBean();
			lobjDeviceSetting3.setType(3);
			lobjDeviceSetting3.setStatus(0);
			lobjDeviceSetting3.setSecond(0);
			lobjDeviceSetting3.setFirst(1);
			
			DeviceSettingBean lobjDeviceSetting4 = new DeviceSettingBean();
			lobjDeviceSetting4.setType(4);
			lobjDeviceSetting4.setStatus(0);
			lobjDeviceSetting4.setSecond(0);
			lobjDeviceSetting4.setFirst(1);
			list.add(lobjDeviceSetting);
			list.add(lobjDeviceSetting2);
			list.add(lobjDeviceSetting3);
			list.add(lobjDeviceSetting4);
			lobjSettingList.setSettings(list);
			
			NetTask task = new NetTask(this);
			task.setInqVal(lobjSettingList, "/api/Device/UpdateSetting");
			task.setCallBack(new NetTask.NetTaskCallback() {
				@Override
				public void onTaskFinish(Response res) {
					if (res != null) {
						if (res.isSuccessful()) {	// 提交数据成功
							ToastUtil.showL(RemoteCtrlSettingActivity.this, "提交数据成功!");
						} else {
							logUtils.d("error=="+res.getError());
							ToastUtil.showS(RemoteCtrlSettingActivity.this, res.getError());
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
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_complete:		// 提交数据
			initCommitData();
			break;
		case R.id.park_monitor_icon:		// 停车监控
			// Opening the monitor section first collapses an open timed-shot section, so at most
			// one of the two is expanded; if it is already open, the click just hides it.
			if (!showParkMonitor) {
				if (showTimeShot) {
					initSettingLayout(imgTimingShot, layoutTimingShot, showTimeShot);
					showTimeShot = !showTimeShot;
				}
				initSettingLayout(imgParkMonitor, layoutMonitorSetting, showParkMonitor);
			}else{
				initSettingLayout(imgParkMonitor, layoutMonitorSetting, showParkMonitor);
			}
			showParkMonitor = !showParkMonitor;
			break;
		case R.id.park_monitor_timing_shot_icon:		// 定时拍照
			// Mirror of the monitor case: opening timed shot first collapses an open monitor
			// section.
			if (!showTimeShot) {
				if (showParkMonitor) {
					initSettingLayout(imgParkMonitor, layoutMonitorSetting, showParkMonitor);
					showParkMonitor = !showParkMonitor;
				}
				initSettingLayout(imgTimingShot, layoutTimingShot, showTimeShot);
			}else{
				initSettingLayout(imgTimingShot, layoutTimingShot, showTimeShot);
			}
			showTimeShot = !showTimeShot;
			break;
		case R.id.park_shot_upload_icon:		// 照片上传设置
			// The upload setting has no section to show, so the click only toggles the icon's
			// selected state.
			initSettingLayout2(imgShotUpload, showShotUpload);
			showShotUpload = !showShotUpload;
			break;
			
		case R.id.park_collision_capture:		// 碰撞拍照
			initSettingLayout(imgCollisionCapture, layoutCollisionCapture, showCollisionCapture);
			showCollisionCapture = !showCollisionCapture;
			break;
		default:
			break;
		}
	}

	/**
	 * 供停车监控选项操作
	 * 
	 * @param view
	 * @param layout
	 * @param bool
	 */
	private void initSettingLayout(ImageView view, LinearLayout layout,
			boolean bool) {
		// bool is the current open state: false makes the layout VISIBLE, true hides it with GONE
		// so it takes no space, and the icon's selected state becomes the new open state.
		if (!bool) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		view.setSelected(!bool);
	}
	
	/**
	 * 供照片上传选项操作
	 * 
	 * @param view
	 * @param bool
	 */
	private void initSettingLayout2(ImageView view, boolean bool) {
		view.setSelected(!bool);
	}

	private void initListener() {
		imgParkMonitor.setOnClickListener(this);
		imgTimingShot.setOnClickListener(this);
		imgShotUpload.setOnClickListener(this);
		imgCollisionCapture.setOnClickListener(this);
		
		radioShotCyc.setOnCheckedChangeListener(this);
		rb_park_collision_capture.setOnCheckedChangeListener(this);
		btn_complete.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Every checked id falls to the default branch, so a radio change has no effect here.
		switch (checkedId) {
		default:
			break;
		}
	}
}
