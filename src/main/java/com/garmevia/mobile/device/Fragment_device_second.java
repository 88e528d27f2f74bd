/*
 * Shows the Wi-Fi names saved in the "wifi_list" preference as a list, marks the one matching the
 * current Wi-Fi as connected, and starts the FTP connection and grant flow. init() redraws the
 * screen from scratch and is called on view creation, on resume, on button clicks and after a
 * successful grant. The step field switches to a manual-add screen that outranks the saved list.
 * The FTPListener callbacks update the shared InfoUtil dialog and open Activity_ftp_main once the
 * grant succeeds.
 */
package com.garmevia.mobile.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_device_second extends Abstract_Fragment
		implements AdapterView.OnItemClickListener, View.OnClickListener, FTPListener {
	
	/**连接成功*/
	static final String connected = "1";
	/**未连接*/
	static final String connected_no = "0";

	private View mView, mNoDevice, mConninfo, mConnectClick;
	private ListView mDevicelist;
	private Button mAddDevice;
	/**
	 * Set true once the saved list has been shown, after which the Add button opens the manual-add
	 * screen instead of connecting.
	 */
	boolean isShow = false;
	/**
	 * 0 means normal display and 1 means the manual-add screen; it goes back to 0 from the back
	 * button or after a granted connection.
	 */
	int step = 0;

	DataAdapter mAdapter = null;
	InfoUtil mInfo = null;
	
	/**
	 * One map per saved Wi-Fi name, keyed "wifi" and "status"; init rebuilds it, and both the
	 * adapter and onItemClick index it by list position.
	 */
	List<HashMap<String, String>> mDatas = new ArrayList<HashMap<String, String>>();

	/**
	 * main is assigned before DataAdapter is built, because the adapter takes its LayoutInflater
	 * from main.
	 */
	public Fragment_device_second(MainActivity main) {// 构造器传入当前activity
		this.main = main;
		mAdapter = new DataAdapter();
		mInfo = InfoUtil.getInstance(main);
	}

	public Fragment_device_second() {

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached, so the listeners and adapter are attached only on
		// the first call.
		if (this.mView == null) {
			mView = inflater.inflate(R.layout.fragment_device_second, null);
			mNoDevice = findViewById(R.id.noDevice);
			mDevicelist = (ListView) findViewById(R.id.deviceList);
			mAddDevice = (Button) findViewById(R.id.addDeviceBtn);
			mConninfo = findViewById(R.id.infoTxt);
			mConnectClick = findViewById(R.id.connectClick);
			mAddDevice.setOnClickListener(this);
			mDevicelist.setAdapter(mAdapter);
			mConnectClick.setOnClickListener(this);
			init();
		}
		return mView;
	}

	private View findViewById(int id) {
		return mView.findViewById(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	@Override
	public void init() {
		// Does nothing until the view is inflated and main is set.
		if (this.mView != null && main != null) {

			String connStr = PreferenceUtil.getString(main, "wifi_list", "");
			String[] wifis = null;
			// An empty preference leaves wifis null and selects the no-device branch; "A,B" yields
			// two entries.
			if (connStr.length() > 0) {
				wifis = connStr.split(",");
			}

			// The manual-add screen wins over the saved list and shows the activity's back button,
			// routed to this fragment's onClick.
			if (step > 0) {
				// 手动添加
				this.main.mBack.setVisibility(View.VISIBLE);
				this.main.mBack.setOnClickListener(this);
				mNoDevice.setVisibility(View.VISIBLE);
				mDevicelist.setVisibility(View.GONE);
				mConninfo.setVisibility(View.VISIBLE);
				mAddDevice.setText("连接完成");

			} else if (wifis == null || wifis.length < 1) {
				// 无设备
				this.main.mBack.setVisibility(View.GONE);
				mDevicelist.setVisibility(View.INVISIBLE);
				mNoDevice.setVisibility(View.VISIBLE);
				mConninfo.setVisibility(View.VISIBLE);
				mAddDevice.setText("连接完成");

			} else {
				// 显示设备
				this.main.mBack.setVisibility(View.GONE);
				mDevicelist.setVisibility(View.VISIBLE);
				mDevicelist.setOnItemClickListener(this);
				mNoDevice.setVisibility(View.INVISIBLE);
				mConninfo.setVisibility(View.GONE);
				mAddDevice.setText("添加设备");
				isShow = true;
				mDatas.clear();
				
				String currName = FTPContext.getWifiName(main);
				
				if (wifis != null) {
					for (String s : wifis) {
						String isConnect = connected_no;
						// Exact string match only; a null current name leaves every row
						// unconnected. For wifis ["A","B"] with the current name "B", A gets "0"
						// and B gets "1".
						if (currName != null && currName.equals(s)) {
							isConnect = connected;
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("wifi", s);
						map.put("status", isConnect);
						mDatas.add(map);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// In manual-add mode the button connects; from the shown list it enters step 1; from the
		// no-device screen it connects directly.
		if (v.equals(mAddDevice)) {
			if (step > 0) {
				connect();
			} else if (isShow) {
				step = 1;
				init();
			} else {
				connect();
			}
		} else if (v.equals(mConnectClick)) {
			gotoSetting();
		} else if (v.getId() == R.id.leftBtn) {
			step = 0;
			init();
		}
	}
	
	/**
	 * Opens the system Wi-Fi settings screen through its action string.
	 */
	public void gotoSetting(){
		Intent intent = new Intent();
		intent.setAction("android.settings.WIFI_SETTINGS");
		startActivity(intent);
	}

	@Override
	public void refreshCurrentDir(List<MyFTPFile> list, String path) {

	}

	@Override
	public void connectStatus(boolean connect) {
		if (connect) {
			mInfo.setInfoText("连接成功，正在等待授权！");
		} else {
			ToastUtil.showL(main, "访问设备文件失败，请重试...");
			mInfo.disMiss();
		}
	}

	@Override
	public void reform(int msg) {

		// Resets to the normal screen before opening the file browser, so returning shows the
		// device list.
		if (msg == FTPContext.MSG_CMD_GRANT_OK) {
			ToastUtil.showL(main, "获取授权成功！");
			mInfo.disMiss();

			step = 0;
			init();
			Intent intent = new Intent();
			intent.setClass(main, Activity_ftp_main.class);
			startActivity(intent);
			
		} else if (msg == FTPContext.MSG_CMD_GRANT_FAILED) {
			ToastUtil.showL(main, "访问设备文件失败，请重试...");
			mInfo.disMiss();

		} else if (msg == FTPContext.MSG_CMD_CONNECT_FAILED) {
			ToastUtil.showL(main, "连接断开");

			if (mInfo != null) {
				mInfo.disMiss();
			}
		}
	}

	/**
	 * The dialog is shown first; it is dismissed here only when Wi-Fi is off, and if a connect is
	 * already running no new request is sent.
	 */
	public void connect() {
		mInfo.showInfo("正在连接FTP服务器");
		if (!FTPContext.isWifiOpen(main)) {
			ToastUtil.showL(main, "未连接wifi！");
			mInfo.disMiss();
			
		} else if (!FTPContext.ISConnecting) {
			FTPContext.executeConnectRequest();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// Connected entries open files or reconnect, and others go to Wi-Fi settings.
		if (mDatas.get(pos).get("status").equals(connected)) {
			// 已连接时
			
			if (FTPContext.isConnect()) {
				Intent intent = new Intent();
				intent.setClass(main, Activity_ftp_main.class);
				startActivity(intent);
			} else {
				connect();
			}
			
		} else {
			// 未连接时
			gotoSetting();
		}
	}

	/**
	 * Reads mDatas directly, so init must call notifyDataSetChanged after changing it.
	 */
	@SuppressLint("InflateParams")
	class DataAdapter extends BaseAdapter {

		LayoutInflater mInflater = LayoutInflater.from(main);

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int pos) {
			return mDatas.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Reuses recycled rows; the text and background are set on every call so that a reused
			// row keeps no old state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_device_second_item, null);
			}

			HashMap<String, String> map = mDatas.get(pos);
			String name = map.get("wifi");
			String status = map.get("status");

			TextView tv = (TextView) convertView.findViewById(R.id.deviceName);
			TextView connBtn = (TextView) convertView.findViewById(R.id.connectBtn); // 连接按钮

			tv.setText(name);
			if (status.equals(connected)) {
				connBtn.setText("已连接");
				connBtn.setBackgroundColor(Color.TRANSPARENT);

			} else {
				connBtn.setText("连接");
				connBtn.setBackgroundResource(R.drawable.btn_connect);
			}
			return convertView;
		}
	}
}
