/*
 * Application object for the whole process. onCreate sets up file logging, the crash handler, the
 * application context for static helper classes, and the JPush library. It then starts
 * DeviceDataService with DEVICE_LIST to load the device list. It also holds session state: user,
 * token, device list, default device, the main activity and a list of open BaseActivity screens.
 * DeviceDataService and the other classes reach this state through getInstance. setDeviceDefaut
 * copies the default device's number into a static config field and its name into preferences.
 * DeviceDataService later reads both of these.
 */
package com.garmevia.mobile.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.bean.HttpHead;
import com.garmevia.mobile.bean.UserBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.util.DensityUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.TUTimeUtils;
import com.garmevia.mobile.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyApplication extends Application {

	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	static final String LOG_SUFFIX = ".log";
	private static final String TAG = "appdev";
	public static final String UMENG_REMOTE_IMG_RECEIVER_ACTION = "custom_receiver_action";
	public static final String UMENG_REMOTE_LOCATION_RECEIVER_ACTION = "custom_location_receiver_action";

	/**
	 * Assigned only in onCreate. Until then getInstance returns null, and setDeviceDefaut, getIMEI
	 * and setIMEI would pass a null context to PreferenceUtil.
	 */
	private static MyApplication mInstance = null;
	private UserBean user;
	private String uToken;
	private ArrayList<DeviceInfoBean> listDevices;
	private LogUtils  logUtils;
	/**
	 * Change this only through setDeviceDefaut, so the static number and the stored name stay in
	 * step with it.
	 */
	private DeviceInfoBean deviceDefaut;
	
	

	public DeviceInfoBean getDeviceDefaut() {
		return deviceDefaut;
	}

	public void setDeviceDefaut(DeviceInfoBean deviceDefaut) {
		this.deviceDefaut = deviceDefaut;
		// With null, both the static number and the stored name are cleared. DeviceDataService
		// reads the number at each command and the name when it builds fresh car data.
		if(deviceDefaut==null){
			TuHuConfig.PREFE_DEFAULT_DEVICE_NO=null;
			PreferenceUtil.setString(mInstance, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, null);
		}else{
			TuHuConfig.PREFE_DEFAULT_DEVICE_NO=deviceDefaut.getDeviceNo();
			PreferenceUtil.setString(mInstance, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, deviceDefaut.getName());
		
		}
		
	}

	private String IMEI;
	private MainActivity mMain;
	/**
	 * Filled by addActivity and removeActivity and walked by finishAllActivity. mMain is kept
	 * separately and is finished after this list.
	 */
	private List<BaseActivity> activitys = new ArrayList<BaseActivity>();

	public MainActivity getmMain() {
		return mMain;
	}

	public void setmMain(MainActivity mMain) {
		this.mMain = mMain;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The log file name is TUTimeUtils.getLogName() followed by ".log", so each name from
		// getLogName gets its own file.
		LogUtils.configure("GarmeVia", "log_" + TUTimeUtils.getLogName() + LOG_SUFFIX);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext(), this);
		logUtils = LogUtils.getLogger(TAG);
		mInstance = this;

		// Static holders get the application context rather than an activity, so they do not keep
		// a screen alive.
		DensityUtil.mCtx = getApplicationContext();
		CxtManager.mCtx = getApplicationContext();
		FTPContext.getInstances(getApplicationContext());
		
		// Debug mode is switched on before init.
		JPushInterface.setDebugMode(true); 
	   JPushInterface.init(this);
	   // Loads the device list at launch. NetWorkReceiver sends the same request later, when the
	   // network is available.
	   Intent dataIntent = new Intent(getBaseContext(),
				DeviceDataService.class);
		dataIntent.setAction(DeviceDataService.DEVICE_LIST);
		startService(dataIntent);
		
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Builds a new header on each call. The auth value comes from preferences and is null if none
	 * was saved.
	 */
	public HttpHead getHead() {
		HttpHead head = new HttpHead();
		head.setSys(TuHuConfig.ANDROID_DEVICES);
		head.setAuth(PreferenceUtil.getString(this,
				TuHuConfig.PREFE_HEAD_AUTH, null));
		head.setVer(Utils.getVersion(this));
		return head;
	}

	public String getIMEI() {
		String imei;
		// A stored IMEI wins. Otherwise the telephony id is returned but not stored; only setIMEI
		// stores a value.
		if (PreferenceUtil.getString(mInstance, TuHuConfig.PREFE_IMEI, null) != null) {
			imei = PreferenceUtil.getString(mInstance,
					TuHuConfig.PREFE_IMEI, null);
		} else {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		return imei;
	}

	public void setIMEI(String imei) {
		PreferenceUtil.setString(mInstance, TuHuConfig.PREFE_IMEI, imei);
	}

	public UserBean getUser_2() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
	
	
	
	public String getuToken() {
		return uToken;
	}

	public void setuToken(String uToken) {
		logUtils.d("MyApplication uToken---------------set");
		this.uToken = uToken;
	}
	

	public ArrayList<DeviceInfoBean> getListDevices() {
		return listDevices;
	}

	public void setListDevices(ArrayList<DeviceInfoBean> listDevices) {
		this.listDevices = listDevices;
	}
	
	/**
	 * For example, "a.log" gives <external storage>/garmevia/a.log.
	 */
	public String getFilePath(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "garmevia" + File.separator + name;
	}

	public void addActivity(BaseActivity activity) {
		activitys.add(activity);
	}

	public void removeActivity(BaseActivity activity) {
		activitys.remove(activity);
	}

	/**
	 * A random UUID with its four hyphens removed, which leaves 32 hex characters. For example,
	 * "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
	 */
	public String getGUID() {
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		str = str.replace("-", "");
		return str;
	}

	public void exitApp() {
		finishAllActivity();
		// Ends the process. Static state such as mInstance and DeviceDataService.dataBean is lost
		// with it.
		System.exit(0);
	}

	public void finishAllActivity() {
		try {
			for (int i = 0; i < activitys.size(); i++) {
				// Each finish has its own try, so one failing activity does not stop the rest from
				// closing.
				try {
					BaseActivity activity = activitys.get(i);
					activity.finish();
				} catch (Exception e) {

				}
			}
			// If setmMain was never called, this throws on null and the outer catch swallows the
			// exception.
			mMain.finish();
		} catch (Exception e) {

		}
	}



}
