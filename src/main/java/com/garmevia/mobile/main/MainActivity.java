/*
 * Hosts four bottom tabs, each mapped by index to a page in fragmentArray. A tab click or an index
 * request goes through initButtons to setFragment, which lazily creates the page by reflection and
 * swaps it into R.id.pager. The activity also shows the default device name and the
 * unread-download badge, and offers a device picker popup. It reacts to device-list, logout and
 * connectivity broadcasts, and exposes a static MainHandler for messages sent from elsewhere.
 * Static flags goIndex, forceQuit and isForgrand are set outside this class and read or reset in
 * onResume and onStop.
 */
package com.garmevia.mobile.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.Fragment_async;
import com.garmevia.mobile.bean.CheckVersionReqBean;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.bean.RenameReqBean;
import com.garmevia.mobile.carctrl.DeviceScanAdapter;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.device.Fragment_device;
import com.garmevia.mobile.dialog.Dialog_force_quit;
import com.garmevia.mobile.info.Fragment_info;
import com.garmevia.mobile.info.MyDialog;
import com.garmevia.mobile.mycar.CarInfoCallBack;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.mycar.Fragment_myCar;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.DensityUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.zxing.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**

 * 实现功能如下:
 *                  1.提供首页的FRAGMENT的切换的创建和切换功能,点击底部4个按钮时会触发相应的功能
 *                  2.监听网络状态的变化
 *                  3.其余执行具体流程请查看具体的项目代码 (具体解释看里面的代码)
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Snapshot of the application's device list, taken when the device name area is tapped.
	 */
	ArrayList<DeviceInfoBean> devicesList;
	/**
	 * The order fixes the tab indexes: 0 is the car page, 1 the device page, 2 the async page, 3
	 * the info page. initButtons, setFragment and MainHandler all rely on this order.
	 */
	private Class<?>[] fragmentArray = new Class<?>[] { Fragment_myCar.class,Fragment_device.class,Fragment_async.class,Fragment_info.class};
	/**
	 * Cache of created pages, indexed like fragmentArray and filled lazily by getFragment.
	 */
	Abstract_Fragment[] fragments;

	View bMycar;
	View bDevice;
	View bAsync;   
	View bInfo;
	public TextView txtDevice;
	LinearLayout devcieSpanLayout;
	TextView mTvInfo;//信息页碎片页跳转中间显示的未读信息

	FragmentManager mFManager;
	
	PopupWindow popupWindow;

	
	FrameLayout mContainer;
	

	public ImageButton mBack;

	public static final String TAG = "devlog";

	LogUtils logUtils;

	// 记录退出时间
	long lastBackTime;

	// 设置按返回键后两秒内连续点击则退出程序
	public static long OVER_TIME = 2000;

	// DownloadUtil
	DownloadFileUtil mDownload;
	/**
	 * The system connectivity-change action string.
	 */
	public static final String NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String DEVICE_LIST_UPDATE = "broad_deivce_update";
	public static final String DEVICE_LOGIN_OUT = "broad_deivce_login_out";
	/**
	 * Tab selected by setup when the activity is created.
	 */
	public static int DEFAULT_PAGE_INDEX = 0;
	/**
	 * A value of -1 means no page has been shown yet, so the first setFragment call always
	 * proceeds. The device name is shown only while this is below 1.
	 */
	public int lastIndex = -1;
	/**
	 * One-shot static tab request, consumed and reset to -1 in onResume; it overrides the intent's
	 * "index" extra.
	 */
	public static int goIndex = -1;

	/**
	 * Static request to show the force-quit dialog on the next onResume; it is cleared once used.
	 */
	public static boolean forceQuit = false;

	/**
	 * True from onResume until onStop.
	 */
	public static boolean isForgrand = false;

	NetWorkReceiver netReceiver;

	LayoutInflater inflater;

	/**
	 * Recreated in every onResume and set to null in onDestroy, so senders must check for null.
	 */
	public static MainHandler mMainHandler = null;
	@SuppressLint("HandlerLeak")
	public static class MainHandler extends Handler{
		MainActivity mMain;
		public MainHandler(MainActivity main){
			WeakReference<MainActivity> reference = new WeakReference<MainActivity>(main);
			mMain = reference.get();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what value above 2 refreshes the car page's network display; for example, what=3
			// calls changeNetInfoAndCircle. Values up to 2 are treated as a finished download and
			// go to receivePhoto, which ignores the value.
			if (msg.what>2) {
				// Index 0 is Fragment_myCar per fragmentArray, which makes this cast hold.
				Fragment_myCar fmCar = (Fragment_myCar) mMain.getFragment(0);
				fmCar.changeNetInfoAndCircle();
			}else {
				mMain.receivePhoto(msg.what);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The pages are made here by hand (setup, getFragment), so the ones kept from an earlier
		// instance of this screen are not restored beside them.
		super.onCreate(null);
		checkVersion();
		netReceiver = new NetWorkReceiver(this);
		// Both receivers are unregistered in onDestroy.
		registerReceivers();
		MyApplication.getInstance().setmMain(this);
		setContentView(R.layout.activity_main);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		logUtils = LogUtils.getLogger(TAG);
		logUtils.d("主页 oncreate");
		// The cache is sized to match fragmentArray so every tab index has a slot.
		fragments = new Abstract_Fragment[fragmentArray.length];
		mFManager = getSupportFragmentManager();
		mDownload = DownloadFileUtil.getInstance(this);
		mContainer = (FrameLayout) findViewById(R.id.pager);
		txtDevice = (TextView) findViewById(R.id.txt_device);
		devcieSpanLayout = (LinearLayout) findViewById(R.id.layout_dievce_span);
		mBack = (ImageButton) findViewById(R.id.leftBtn);
		// A stored default device name replaces the layout's text; with none stored, the text is
		// left as it is.
		String deviceName = PreferenceUtil.getString(MainActivity.this, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME,null);
		if (deviceName!=null) {
			txtDevice.setText(deviceName);
		}
		devcieSpanLayout.setOnClickListener(this);
		// setup assigns mTvInfo and creates page 0 through initButtons. initAllInfoView in
		// onResume needs mTvInfo, so setup must run first.
		setup();
		
		if (getFragment(0)!=null) {
			// The car page receives data from DeviceDataService; onDestroy removes it only if it
			// is still the registered callback.
			DeviceDataService.carInfoCallBack = (CarInfoCallBack) getFragment(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (forceQuit) {
			forceQuit = false;
			Dialog_force_quit dialog = new Dialog_force_quit(this, R.style.loading_dialog);
			dialog.show();
		}
		mMainHandler = new MainHandler(this);
		// Example: an extra of 2 with goIndex at -1 selects tab 2. If goIndex is 3, tab 3 is
		// selected and goIndex returns to -1. When both are -1, the current page stays.
		int index = getIntent().getIntExtra("index", -1);
		if (goIndex != -1) {
			index = goIndex;
			goIndex = -1;
		}
		if (index != -1) {
			initButtons(index);
		}
		String deviceName = PreferenceUtil.getString(
				MainActivity.this, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME,
				null);
		if (deviceName != null) {
			txtDevice.setText(deviceName);
		}
		// A logged-out user never sees the device name.
		if (!checklogin()) {
			txtDevice.setVisibility(View.GONE);
		}
		isForgrand = true;
		initAllInfoView();
	}

	private void checkVersion() {
		final CheckVersionReqBean bean = new CheckVersionReqBean();
		bean.setType(2);
		NetTask task = new NetTask(this);
		task.setInqVal(bean, "/api/Client/CheckVersion");
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				
				if (res == null) {
					return;
				}
				// The URL and version are stored even when the URL is blank; only a non-blank URL
				// opens the update dialog.
				if (res.isSuccessful()) {
					final String url = res.getString("url");
					String version =  res.getString("version");
					PreferenceUtil.setString(MainActivity.this, TuHuConfig.PREFE_HEAD_URL, url);
					PreferenceUtil.setString(MainActivity.this, TuHuConfig.PREFE_HEAD_VER, version);
					if (url != null && !"".equals(url.trim())) {
						final MyDialog dialog = new MyDialog(MainActivity.this,R.style.loading_dialog);
						dialog.setVersion(version);
						dialog.setOnclicklistener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId()==R.id.btn_no) {
									if (dialog!=null) {
										dialog.dismiss();
									}
									} else if (v.getId()==R.id.btn_update) {
										Intent intent =new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity( intent);
										dialog.dismiss();
									}
							}
						});
						dialog.show();
					}
				} else {
					logUtils.d("error=="+ res.getError());
				}
			}
			
			@Override
			public void onFail(int errorId, String strMsg) {
				
			}
		});
		task.taskStart();
	}

	public void initAllInfoView() {
		// The badge count is unread plus still-downloading unread. For example, 2 + 1 shows "3". A
		// total of 0 hides the badge, although its text is still set to "0".
		int num = mDownload.getUnreadCount()+ mDownload.getDownloadingUnread();
		if (checklogin()) {
			if (num < 1) {
				mTvInfo.setVisibility(View.GONE);
			} else {
				mTvInfo.setVisibility(View.VISIBLE);
			}
			mTvInfo.setText(num + "");
			// The device name is visible only on the car tab (0) or before any tab (-1).
			if (lastIndex < 1) {
				txtDevice.setVisibility(View.VISIBLE);
			}else{
				txtDevice.setVisibility(View.GONE);
			}
		}else{
			txtDevice.setVisibility(View.GONE);
			mTvInfo.setVisibility(View.GONE);
		}
	}
	
	public void registerReceivers(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(DEVICE_LIST_UPDATE);
		filter.addAction(DEVICE_LOGIN_OUT);
		// NETWORK_CHANGE goes into both filters, so both receivers get it; this one does nothing
		// with it.
		filter.addAction(NETWORK_CHANGE);
		registerReceiver(deviceReceiver, filter);
		
		IntentFilter netWork = new IntentFilter();
		netWork.addAction(NETWORK_CHANGE);
		registerReceiver(netReceiver, netWork);
	}

	@Override
	protected void onStop() {
		isForgrand = false;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(deviceReceiver);
		unregisterReceiver(netReceiver);
		mMainHandler = null;
		// The callback is cleared only if it is still this activity's page 0, so a newer
		// registration is left in place.
		if (DeviceDataService.carInfoCallBack == fragments[0]) {
			DeviceDataService.carInfoCallBack = null;
		}
		super.onDestroy();
	}

	BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DEVICE_LIST_UPDATE.equals(action)) {
				// When no default name is stored and the application has devices, the first device
				// becomes the default. Otherwise the existing default, if any, is shown, and the
				// data service is asked to refresh.
				if (PreferenceUtil.getString(MainActivity.this,TuHuConfig.PREFE_DEFAULT_DEVICE_NAME,null) == null&& MyApplication.getInstance().getListDevices() != null && !MyApplication.getInstance().getListDevices().isEmpty()) {
					List<DeviceInfoBean> beans = MyApplication.getInstance().getListDevices();
					txtDevice.setVisibility(View.VISIBLE);
					txtDevice.setText(beans.get(0).getName());
					MyApplication.getInstance().setDeviceDefaut(beans.get(0));
					// This tells other listeners that the device list changed.
					context.sendBroadcast(new Intent("car_device_list_change"));
				} else {
					DeviceInfoBean bean = MyApplication.getInstance().getDeviceDefaut();
					if (bean != null) {
						txtDevice.setText(bean.getName());
						if (lastIndex < 1) {
							txtDevice.setVisibility(View.VISIBLE);
						}
					} else {
						txtDevice.setText("");
						txtDevice.setVisibility(View.GONE);
					}
					context.sendBroadcast(new Intent("car_device_list_change"));
					Intent dataIntent = new Intent(context,DeviceDataService.class);
					dataIntent.setAction("com.tuhu.mobile.deviceinfo.update");
					context.startService(dataIntent);
				}
			} else if (DEVICE_LOGIN_OUT.equals(action)) {
				// On logout only the text is cleared; visibility is left as it is.
				txtDevice.setText("");
			} else if (NETWORK_CHANGE.equals(action)) {
			}
		}
	};

	/**
	 * Binds the four tab buttons and the badge view, then shows the default tab.
	 */
	private void setup() {
		bMycar = findViewById(R.id.mycar);
		bDevice = findViewById(R.id.device);
		bAsync = findViewById(R.id.async);
		bInfo = findViewById(R.id.info);
		mTvInfo = (TextView) findViewById(R.id.infoNum);
		bMycar.setOnClickListener(this);
		bDevice.setOnClickListener(this);
		bAsync.setOnClickListener(this);
		bInfo.setOnClickListener(this);
		initButtons(DEFAULT_PAGE_INDEX);
	}

	/**
	 * Creates the page with its no-argument constructor on first use and caches it. If creation
	 * throws, the stack trace is printed and null is cached and returned, so a later call tries
	 * again.
	 */
	public Abstract_Fragment getFragment(int position) {
		Abstract_Fragment f = fragments[position];
		if (f == null) {
			try {
				f = (Abstract_Fragment) fragmentArray[position].newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fragments[position] = f;
		return f;
	}

	@Override
	public void onClick(View v) {
		// Bottom tab buttons are Custom_vew_home_bottom_button views; switching tabs hides the
		// back button.
		if( v instanceof Custom_vew_home_bottom_button ){
			mBack.setVisibility(View.GONE);
			initButtons(v);
		}else if( v.getId() == R.id.layout_dievce_span){
			devicesList = MyApplication.getInstance().getListDevices();
			// The picker opens only when the application holds at least one device.
			if (devicesList != null && devicesList.size() > 0) {
				showCarListDialog(devicesList, txtDevice, devcieSpanLayout);
			}
		}
	}

	/**
	 * Maps the clicked view to its tab index and updates each button's selected state. A view
	 * matching none of the four leaves the index at 0 with no button selected.
	 */
	private void initButtons(View v){
		int i = 0;
		if (v == bMycar) {
			i = 0;
			bMycar.setSelected(true);
			txtDevice.setVisibility(View.VISIBLE);
		} else {
			bMycar.setSelected(false);
			txtDevice.setVisibility(View.GONE);
		}

		if (v == bDevice) {
			i = 1;
			bDevice.setSelected(true);
		} else {
			bDevice.setSelected(false);
		}

		if (v == bAsync) {
			i = 2;
			bAsync.setSelected(true);
		} else {
			bAsync.setSelected(false);
		}
		if (v == bInfo) {
			i = 3;
			bInfo.setSelected(true);
		} else {
			bInfo.setSelected(false);
		}
		setFragment(i);
	}
	
	/**
	 * Same as the view version, keyed by index. i must be 0 to 3, because setFragment indexes
	 * fragments with it.
	 */
	public void initButtons(int i){
		if (i == 0) {
			bMycar.setSelected(true);
			txtDevice.setVisibility(View.VISIBLE);
		} else {
			bMycar.setSelected(false);
			txtDevice.setVisibility(View.GONE);
		}
		
		if (i == 1) {
			bDevice.setSelected(true);
		} else {
			bDevice.setSelected(false);
		}
		
		if (i == 2) {
			bAsync.setSelected(true);
		} else {
			bAsync.setSelected(false);
		}
		if (i == 3) {
			bInfo.setSelected(true);
		} else {
			bInfo.setSelected(false);
		}
		setFragment(i);
	}

	/**
	 * Does nothing when i is already shown. Otherwise it removes every added page and adds the
	 * target, so R.id.pager holds one page. commit only schedules the transaction, so init(this)
	 * runs before the new page is attached.
	 */
	public void setFragment(int i) {
		if (lastIndex != i) {
			lastIndex = i;
			FragmentTransaction ft = mFManager.beginTransaction();
			Abstract_Fragment fragment = getFragment(i);
			// Removes every page added so far, so after commit only the target is in R.id.pager.
			for (int k=0 ; k<fragments.length ; k++) {
				if (fragments[k]!=null && fragments[k].isAdded()) {
					// k has a non-null cached page here, so getFragment(k) returns it without
					// creating one.
					ft.remove(getFragment(k));
				}
			}
			ft.add(R.id.pager,fragment);
			ft.commit();
			fragment.init(this);
			// The badge and device name are refreshed for the newly selected tab.
			initAllInfoView();
		}
	}
	/*
	 * 实现按两次退出
	 */
	@Override
	public void onBackPressed() {
		// 点击时与上次点击的时间间距
		if ((System.currentTimeMillis() - lastBackTime) < OVER_TIME) {

			// Exits only on a second press within OVER_TIME. For example, presses at 10000 ms and
			// 11500 ms differ by 1500, which exits. Presses at 10000 ms and 12500 ms differ by
			// 2500, which records the new time and shows the toast again.
			super.onBackPressed();
			((MyApplication) getApplication()).exitApp();

		} else {// 否则,把此次按返回键的时间记录为lastBackTime
			lastBackTime = System.currentTimeMillis();
			ToastUtil.showS(this, R.string.tos_exit);
		}
	}

	protected void showCarListDialog(final ArrayList<DeviceInfoBean> listDevices,final TextView txtDevice, View devcieSpanLayout) {
		// Any earlier popup is dismissed and dropped, so only one is alive at a time.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow= null;
		}
		View vPopupWindow = inflater.inflate(R.layout.view_device_popu, null,
				false);
		final ListView lv = (ListView) vPopupWindow.findViewById(R.id.listView);
		TextView tv_sys = (TextView) vPopupWindow.findViewById(R.id.tv_sys);
		// The popup is a third of the screen width; for example, 1080 px gives 360 px.
		int displayWidth = DensityUtil.getScreenWidth(this) / 3;
		popupWindow = new PopupWindow(vPopupWindow, displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(vPopupWindow);
		DeviceScanAdapter adapter = new DeviceScanAdapter(this, listDevices);
		adapter.setOnRenameListener(new DeviceScanAdapter.onRenameListener() {

			@Override
			public void doRename(DeviceInfoBean bean, final String nameStr, int position) {
				// The popup closes before the rename request is sent.
				popupWindow.dismiss();
				RenameReqBean renameReq = new RenameReqBean();
				renameReq.setDeviceNo(bean.getDeviceNo());
				renameReq.setName(nameStr);
				NetTask task = new NetTask(MainActivity.this);
				task.setInqVal(renameReq, "/api/Device/UpdateName");
				task.setCallBack(new NetTask.NetTaskCallback() {
					@Override
					public void onTaskFinish(Response res) {
						if (!res.isSuccessful()) {
							ToastUtil.showS(getBaseContext(), "修改失败 " + res.getError());
							return;
						}
						ToastUtil.showS(getBaseContext(), "修改成功");
						// The stored name is the default device's; another device's new name comes with the list.
						if (bean.getDeviceNo().equals(TuHuConfig.PREFE_DEFAULT_DEVICE_NO)) {
							// Only the stored default device name is updated here.
							PreferenceUtil.setString(getBaseContext(), TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, nameStr);
						}
						// Asks the service to reload the device list, which carries the new name
						// to the other views.
						Intent dataIntent = new Intent(getBaseContext(), DeviceDataService.class);
						dataIntent.setAction("com.tuhu.mobile.device.list");
						startService(dataIntent);
					}

					@Override
					public void onFail(int errorId, String strMsg) {
						ToastUtil.showS(getBaseContext(), "修改失败 " + strMsg);
					}
				});
				task.taskStart();
			}
		});
		lv.setEnabled(true);
		lv.setAdapter(adapter);
		// Ten or more devices fix the list at 900 px tall; fewer let it wrap its content.
		if (adapter.getCount() >= 10) {
			lv.getLayoutParams().height = 900;
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The chosen device becomes the default, and the service is asked to update device
				// data with the deivce_data_change flag set.
				DeviceInfoBean bean = listDevices.get(pos);
				txtDevice.setText(bean.getName());
				MyApplication.getInstance().setDeviceDefaut(bean);
				Intent intent = new Intent(MainActivity.this,DeviceDataService.class);
				intent.putExtra("deivce_data_change", true);
				intent.setAction("com.tuhu.mobile.deviceinfo.update");
				startService(intent);
				popupWindow.dismiss();
			}

		});
		tv_sys.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The scan entry opens CaptureActivity.
				startActivity(new Intent(MainActivity.this,CaptureActivity.class));//进入扫码界面主界面
			}
		});
		
		// The popup is anchored under the device name area, 3 px below it.
		popupWindow.showAsDropDown(devcieSpanLayout, 0, 3);
	}
	
	
	/**
	 * Recomputes the badge as in initAllInfoView, but never hides it here. If the async page is
	 * showing, it is reinitialised; otherwise initButtons(bAsync) switches to tab 2.
	 */
	public void receivePhoto(int type){//表示下载成功
		if (mDownload!=null) {
			int num = mDownload.getUnreadCount()+ mDownload.getDownloadingUnread();
			if (num>0) {
				mTvInfo.setVisibility(View.VISIBLE);
			}
			mTvInfo.setText(num + "");
		}
		if (lastIndex==2) {
			getFragment(lastIndex).init(this);
			// init(this) runs first so the page has the activity before its own init() runs, which
			// happens only once mView is set.
			getFragment(lastIndex).initFragment();
		}else {
			initButtons(bAsync);
		}
	}
	
	/**
	 * The user counts as logged in when the stored auth string exists and is non-empty.
	 */
	public boolean checklogin() {
		String auth = PreferenceUtil.getString(this, TuHuConfig.PREFE_HEAD_AUTH, null);
		return (auth != null && !"".equals(auth));
	}
}
