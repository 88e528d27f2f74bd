/*
 * Service that loads the device list and the car data of the current device over NetTask.
 * onStartCommand dispatches on the action. DEVICE_LIST fetches the list, then picks and stores a
 * default device. DEVICE_DATA_SERVICE either asks the server for fresh car data or passes the
 * cached static dataBean to the static carInfoCallBack. Fresh data is also saved to SQLite through
 * DefaultInfoUtil. The UI shares the static dataBean and callback. updateTime and isChangeDevice
 * belong to the service instance.
 */
package com.garmevia.mobile.mycar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.bean.DeviceDataBean;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.bean.DeviceReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

import java.util.ArrayList;

public class DeviceDataService extends Service {

	public static final String TAG = "appdev";

	public static final String DEVICE_LIST = "com.tuhu.mobile.device.list";
	public static final String DEVICE_DATA_SERVICE = "com.tuhu.mobile.deviceinfo.update";
	/**
	 * Boolean extra that is read with every command and defaults to false; only checkOverTime uses
	 * it.
	 */
	public static final String DEVICE_DATA_CHANGE = "deivce_data_change";
	/** Key of the stored default device number, which outlives the process. */
	public static final String DEFAULT_DEVICE_NO = "prefe_default_device_no";

	private LogUtils logUtils;

	private String defaultDeviceId ;
	Context mCtx;
	/**
	 * Last successful car data. Being static, it outlives one service instance while the process
	 * lives.
	 */
	public static DeviceDataBean dataBean;
	public static CarInfoCallBack carInfoCallBack;
	/**
	 * Set only after a successful refresh. In a new service instance it is 0, so a cached dataBean
	 * counts as stale and is fetched again.
	 */
	long updateTime ;
	boolean isChangeDevice;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mCtx = this;
		logUtils = LogUtils.getLogger(TAG);
		// Snapshot of the static default number taken at each command. checkOverTime compares it
		// with the cached bean's device.
		defaultDeviceId = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
		// The intent is null when the system restarts the service; nothing is fetched then.
		if (intent == null) {
			logUtils.d("intent == null  ");

		} else {
			String action = intent.getAction();
			logUtils.d("come into DeviceDataService    onStartCommand action="
					+ action);
			isChangeDevice =intent.getBooleanExtra(DEVICE_DATA_CHANGE, false);
			if (DEVICE_DATA_SERVICE.equals(action)) {

				// The extra "type" set to true forces a server request, whatever the cache state.
				boolean force = intent.getBooleanExtra("type", false);

				checkDataInfo(force);

			} else if (DEVICE_LIST.equals(action)) {
				getDiviceListData();
			}
			// Any other action does nothing but still returns the default result.
			return super.onStartCommand(intent, flags, startId);
		}
		

		return 0;
	}

	private void checkDataInfo(boolean force) {
		if (force || checkOverTime()) {

			refreshData();

		} else {

			// Replays the cached bean. This branch runs only when the cache is non-null and
			// checkOverTime passed.
			if (carInfoCallBack != null) {

				carInfoCallBack.refreshDevice(dataBean);
			}
		}
	}

	public void getDiviceListData() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DeviceReqBean bean = new DeviceReqBean();
		// The request sends this phone's telephony id, not a car device number.
		bean.setDeviceNo(tm.getDeviceId());

		NetTask task = new NetTask(this);
		task.setInqVal(bean, "/api/User/DeviceList");
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				if (res != null) {
					if (res.isSuccessful()) {
						ArrayList<DeviceInfoBean> list = (ArrayList<DeviceInfoBean>) res
								.getList("devices", new DeviceInfoBean());
						if (list != null && list.size() > 0) {
							MyApplication.getInstance().setListDevices(list);
							// The current default device (after a restart, the stored one) stays the default
							// (its entry taken anew from the list); without one in the list, the first device
							// becomes the default one.
							DeviceInfoBean defaultsDevice = list.get(0);
							// Static number first, then the stored one. For example, with a list
							// [A, B] and stored B, B becomes the default; with stored C, A does.
							// If several entries match, the last one wins.
							String defaultNo = TuHuConfig.PREFE_DEFAULT_DEVICE_NO != null ? TuHuConfig.PREFE_DEFAULT_DEVICE_NO
									: PreferenceUtil.getString(mCtx, DEFAULT_DEVICE_NO, null);
							for (DeviceInfoBean one : list) {
								if (one.getDeviceNo().equals(defaultNo)) {
									defaultsDevice = one;
								}
							}
							MyApplication.getInstance().setDeviceDefaut(defaultsDevice);
							// Stored so that after a restart, when the static field is null, the
							// same device is chosen again.
							PreferenceUtil.setString(mCtx, DEFAULT_DEVICE_NO, defaultsDevice.getDeviceNo());
						} else {
							// A null or empty list clears both the list and the default device.
							MyApplication.getInstance().setListDevices(null);
							MyApplication.getInstance().setDeviceDefaut(null);
						}
						// Sent after every successful response, including an empty list, but not
						// on an error response or onFail.
						Intent intent = new Intent("broad_deivce_update");
						sendBroadcast(intent);
						
					} else {
						logUtils.d("error==" + res.getError());
					}
				}

			}

			@Override
			public void onFail(int errorId, String strMsg) {
			}
		});
		task.taskStart();
	}

	// Refresh when the device changed, nothing is cached, the cache belongs to another device, or it is older than an hour.
	private boolean checkOverTime() {
		// The checks run in order and the first match decides. TextUtils.equals treats two nulls
		// as equal, so a null default never differs from a bean whose device number is null.
		boolean ischeck=false;
		if(isChangeDevice){ 
			ischeck=true;
			System.out.println(2);
		}else if(dataBean==null){
			ischeck=true;
			System.out.println(3);
		}else if(!TextUtils.equals(defaultDeviceId, dataBean.getDeviceNo())){
			ischeck=true;
			System.out.println(4);
		}else if((System.currentTimeMillis()-updateTime)>TuHuConfig.DEVICE_UPDATE_OVERTIME){
			ischeck=true;
			System.out.println(5);
		}
		return ischeck;
	}

	private void refreshData() {
		DeviceReqBean reqBean = new DeviceReqBean();

		DeviceInfoBean defautDevice = MyApplication.getInstance().getDeviceDefaut();
		// The application's default device object wins. Otherwise the snapshot number is sent, and
		// it may be null.
		if(defautDevice!=null && defautDevice.getDeviceNo()!=null){
			reqBean.setDeviceNo(defautDevice.getDeviceNo());
		}else{
			reqBean.setDeviceNo(defaultDeviceId);
		}
		

		NetTask task = new NetTask(this);
		task.setInqVal(reqBean, "/api/Car/Addition");
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				if (res == null) {
					return;
				}
				if (res.isSuccessful()) {
					// Replaces the shared cache before anything is saved, so readers of dataBean
					// already see the new values.
					dataBean = new DeviceDataBean();
					dataBean.setDeviceNo(reqBean.getDeviceNo());
					dataBean.setMileage(res.getDouble("mileage"));
					dataBean.setTm(res.getDouble("tm"));
					dataBean.setPt(res.getDouble("pt"));
					dataBean.setRt(res.getDouble("rt"));
					dataBean.setTt(res.getDouble("tt"));
					dataBean.setUpdateTime(res.getString("updateTime"));
					String deviceName = PreferenceUtil.getString(getApplicationContext(), TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, null);
					if(deviceName!=null){
						dataBean.setDeviceName(deviceName);
					}
					// Copies the id of the existing row, so saveOrUpdate updates that row instead
					// of adding another for the same device.
					DeviceDataBean sqlBean =DefaultInfoUtil.getDefaultDeviceInfo(getApplicationContext(), reqBean.getDeviceNo());	
					if(sqlBean!=null){
						dataBean.setId(sqlBean.getId());
					}
					DefaultInfoUtil.updateDefaultDeviceInfo(dataBean,getApplicationContext());
					logUtils.d("DeviceDataService    databean更新  deviceid= "+reqBean.getDeviceNo()+"    mileage="+dataBean.getMileage());
					if (carInfoCallBack != null) {
						carInfoCallBack.refreshDevice(dataBean);
					}
					updateTime = System.currentTimeMillis();

				} else {
					// Failures deliver null but leave the previous dataBean and updateTime
					// unchanged.
					if (carInfoCallBack != null) {
						carInfoCallBack.refreshDevice(null);
					}
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getBaseContext(),strMsg);
				if (carInfoCallBack != null) {

					carInfoCallBack.refreshDevice(null);
				}
			}
		});
		task.taskStart();
	}
}
