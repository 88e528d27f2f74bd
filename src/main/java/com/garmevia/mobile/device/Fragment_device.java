/*
 * Shows the device-connection screen as one of two panels, picked by the "device_first"
 * preference: a step-by-step setup guide (FragmentFirst) when the preference is true or unset, and
 * a list of saved networks (FragmentSecond) otherwise. The outer fragment registers for FTP
 * callbacks in init and passes each callback to whichever panel the preference currently selects.
 * It reads the preference again on every call, so a panel switch takes effect right away. Both
 * panels use the outer connect and gotoSetting helpers and share one InfoUtil indicator: connect
 * shows it and the panels' callbacks dismiss it. When the guide receives a grant it sets the
 * preference to false, so later visits show the list panel.
 */
package com.garmevia.mobile.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.mobile.ftp.Activity_ftp_main;
import com.garmevia.mobile.main.Abstract_Fragment;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Fragment_device extends Abstract_Fragment implements
		OnClickListener, FTPListener {

	@Override
	public void onClick(View v) {
	}

	/**
	 * Progress indicator fetched in onCreateView and shared by both panels; connect shows it and
	 * the grant and connect callbacks dismiss it.
	 */
	InfoUtil mInfo = null;

	boolean isOpen = false;

	FragmentFirst mFirst;
	FragmentSecond mSecond;

	boolean isRun = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and both panels are built only once; later calls return the cached mView, so
		// each panel's step counter keeps its value.
		if (mView == null) {
			mInfo = InfoUtil.getInstance(main);
			mView = inflater.inflate(R.layout.fragment_device, null);

			if (main == null)
				return null;

			// Defaults to true, so on first use, before anything has been stored, the guide panel
			// is shown.
			boolean isFirst = PreferenceUtil.getBoolean(main, "device_first",
					true);

			View first = mView.findViewById(R.id.first);
			View second = mView.findViewById(R.id.second);

			mFirst = new FragmentFirst(first);
			mSecond = new FragmentSecond(second);

			if (isFirst) {
				mFirst.setVisible();
				mSecond.setInvisible();
			} else {
				mFirst.setInvisible();
				mSecond.setVisible();
			}
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	@Override
	public void init() {
		if (mView == null || main == null)
			return;
		// Runs on every resume through onResume, after which the chosen panel's init redraws it,
		// for example rebuilding the network list from preferences.
		FTPContext.addListener(this);
		boolean isFirst = PreferenceUtil
				.getBoolean(main, "device_first", true);

		if (!isFirst) {
			mFirst.setInvisible();
			mSecond.setVisible();
			mSecond.init();
		} else {
			mFirst.setVisible();
			mSecond.setInvisible();
			mFirst.init();
		}
	}

	/**
	 * Each FTP callback is passed only to the panel the preference selects at that moment; the
	 * hidden panel gets nothing.
	 */
	@Override
	public void refreshCurrentDir(List<MyFTPFile> list, String currentDir) {
		boolean isFirst = PreferenceUtil
				.getBoolean(main, "device_first", true);

		if (isFirst) {
			mFirst.refreshCurrentDir(list, currentDir);
		} else {
			mSecond.refreshCurrentDir(list, currentDir);
		}

	}

	@Override
	public void connectStatus(boolean isConnect) {
		boolean isFirst = PreferenceUtil
				.getBoolean(main, "device_first", true);

		if (isFirst) {
			mFirst.connectStatus(isConnect);
		} else {
			mSecond.connectStatus(isConnect);
		}
	}

	@Override
	public void reform(int type) {
		boolean isFirst = PreferenceUtil
				.getBoolean(main, "device_first", true);

		if (isFirst) {
			mFirst.reform(type);
		} else {
			mSecond.reform(type);
		}

		// This runs after the panel has handled the message, so toasts shown here add to any the
		// panel showed.
		if (type == FTPContext.MSG_CMD_CONNECT_FAILED) {
			ToastUtil.showL(main, R.string.ftp_info_connect_fail);
		} else if (type == FTPContext.MSG_RECEIVE_FILE) {
			// show the choice dialog for the first queued download
			if (FTPContext.TODownload.size() >= 1) {
				// Takes the first queued name and removes it before showing the dialog, so each
				// MSG_RECEIVE_FILE message handles one name and the rest wait for later messages.
				final String fileName = FTPContext.TODownload.get(0);
				FTPContext.TODownload.remove(fileName);

				Dialog_Choose_Info dialog = new Dialog_Choose_Info(main,
						R.style.loading_dialog);
				dialog.setOnclicklistener(new FTPContext.DialogClickListener(
						fileName, dialog));
				dialog.show();
			}
		}
	}

	/**
	 * Opens the system Wi-Fi settings so the user can join the device's network by hand; the app
	 * does not switch networks itself.
	 */
	public void gotoSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	/**
	 * Shows the indicator first, then dismisses it straight away if Wi-Fi is off; otherwise it
	 * starts a request unless FTPContext.ISConnecting says one is already running, and the result
	 * comes back through connectStatus and reform.
	 */
	public void connect() {
		mInfo.showInfo(main.getResources().getString(
				R.string.ftp_info_connect_ing));
		if (!FTPContext.isWifiOpen(main)) {
			ToastUtil.showL(main, "未连接wifi！");
			mInfo.disMiss();
		} else {

			if (!FTPContext.ISConnecting) {
				FTPContext.executeConnectRequest();
			}
		}
	}

	/**
	 * Guide panel: each click changes step and then calls init, which redraws text, image and
	 * buttons for that step.
	 */
	class FragmentFirst implements OnClickListener, FTPListener {
		Button firstBtn;

		Button secondBtn;

		TextView txtInfo;

		ImageView imgCenter;

		View mView;

		public FragmentFirst(View view) {
			mView = view;
			firstBtn = (Button) findViewById(R.id.firstBtn);
			secondBtn = (Button) findViewById(R.id.secondBtn);
			txtInfo = (TextView) findViewById(R.id.infoTxt);
			imgCenter = (ImageView) findViewById(R.id.guidTop);

			firstBtn.setOnClickListener(this);
			secondBtn.setOnClickListener(this);
		}

		/**
		 * Step 0 and 1 show a single button; step 2 adds the second button and makes the first
		 * open Wi-Fi settings; 3 and above hide the hint text.
		 */
		int step = 0;

		@Override
		public void onClick(View v) {
			// The first button moves the step forward only below 2. For example 0 becomes 1 and 1
			// becomes 2, while at 2 it opens settings and stays at 2.
			if (v.equals(firstBtn)) {
				if (step > 1) {
					gotoSetting();
				} else if (step < 3) {
					step++;
				}
			} else if (v.equals(secondBtn)) {
				// The second button, visible from step 2, starts a connection and moves the step
				// up to at most 3; at 3 it stays at 3.
				connect();
				if (step < 3) {
					step++;
				}
			} else if (v.getId() == R.id.leftBtn) {
				// This branch is for the host's back button, which init attaches to this listener.
				step--;
			}

			// Redraws after every click, including clicks that left step unchanged.
			init();
		}

		private View findViewById(int id) {
			return mView.findViewById(id);
		}

		public void init() {

			if (mView == null || main == null)
				return;

			// Takes over the host's shared back button on each init, so whichever panel ran init
			// last receives its clicks.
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
				imgCenter
						.setImageResource(R.drawable.fragment_device_first_step2);
				main.mBack.setVisibility(View.VISIBLE);
				secondBtn.setVisibility(View.GONE);
				firstBtn.setText("下一步");
			} else if (step == 2) {
				txtInfo.setText("请选择名称为LaserEye_xxxx的WLAN\n设备连接后行车记录将自动停止");
				txtInfo.setVisibility(View.VISIBLE);
				imgCenter
						.setImageResource(R.drawable.fragment_device_first_step3);
				firstBtn.setText("选择设备WLAN");
				secondBtn.setVisibility(View.VISIBLE);
				main.mBack.setVisibility(View.VISIBLE);
				secondBtn.setText("连接完成");
			} else if (step > 2) {
				// The image is not set here, so the step 2 image stays on screen.
				main.mBack.setVisibility(View.VISIBLE);
				txtInfo.setVisibility(View.INVISIBLE);
				firstBtn.setText("检查网络");
				secondBtn.setVisibility(View.VISIBLE);
				secondBtn.setText("重新连接");
			}
		}

		@Override
		public void refreshCurrentDir(List<MyFTPFile> list, String currentDir) {
		}

		@Override
		public void connectStatus(boolean isConnect) {
			// On success the indicator stays up with the grant text until reform reports the grant
			// result; on failure it is dismissed.
			if (isConnect) {
				mInfo.setInfoText(main.getResources().getString(
						R.string.ftp_info_connect_grant));
			} else {
				ToastUtil.showL(main, "连接失败请在后视镜点击授权");
				mInfo.disMiss();
			}

			init();
		}

		@Override
		public void reform(int type) {
			// Setting "device_first" to false makes the outer fragment show the list panel from
			// now on, then the file browser activity is opened.
			if (type == FTPContext.MSG_CMD_GRANT_OK) {
				ToastUtil.showL(main, "获取授权成功！");
				PreferenceUtil.setBoolean(main, "device_first", false);
				mInfo.disMiss();
				init();
				Intent intent = new Intent();
				intent.setClass(main, Activity_ftp_main.class);
				main.startActivity(intent);
			} else if (type == FTPContext.MSG_CMD_GRANT_FAILED) {
				ToastUtil.showL(main, "连接失败请在后视镜点击授权");
				mInfo.disMiss();
				init();
			} else if (type == FTPContext.MSG_CMD_GRANT_TIMEOUT) {
				// On timeout the indicator is dismissed but the panel is not redrawn.
				ToastUtil.showL(main, R.string.ftp_info_connect_timeout);
				if (mInfo != null) {
					mInfo.disMiss();
				}
			}
		}

		public void setVisible() {
			mView.setVisibility(View.VISIBLE);
		}

		public void setInvisible() {
			// GONE rather than INVISIBLE, so the hidden panel takes no layout space.
			mView.setVisibility(View.GONE);
		}
	}

	/**
	 * List panel: step 0 lists the networks saved under "wifi_list" and marks the one currently
	 * joined; step 1 shows instructions for adding a device.
	 */
	class FragmentSecond implements OnItemClickListener, OnClickListener,
			FTPListener {
		/**
		 * Set once a non-empty list has been drawn; after that the add button switches to the
		 * instructions instead of connecting.
		 */
		boolean isShow = false;

		int step = 0;

		private View mNoDevice;

		private ListView mDevicelist;

		private Button mAddDevice;

		private View mConnectClick;

		private View mConninfo;

		DataAdapter mAdapter = null;

		View mView;

		List<HashMap<String, String>> mDatas = new ArrayList<HashMap<String, String>>();

		/**
		 * Values stored under "status" in each row map; the click handler and the adapter both
		 * compare against connected.
		 */
		static final String connected = "1";
		static final String connected_no = "0";

		public FragmentSecond(View view) {
			mView = view;

			mAdapter = new DataAdapter();

			mNoDevice = findViewById(R.id.noDevice);
			mDevicelist = (ListView) findViewById(R.id.deviceList);
			mAddDevice = (Button) findViewById(R.id.addDeviceBtn);
			mConninfo = findViewById(R.id.infoTxt);
			mConnectClick = findViewById(R.id.connectClick);

			mAddDevice.setOnClickListener(this);
			mDevicelist.setAdapter(mAdapter);
			mConnectClick.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// With instructions shown, the button connects. With a list shown, it opens the
			// instructions. With no list ever drawn, which happens when no networks are saved, it
			// connects directly.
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
				// Back returns to list mode and redraws.
				step = 0;
				init();
			}
		}

		public void init() {
			if (mView == null || main == null) {
				return;
			}
			// Comma-separated network names. For example, "GarmeVia_01,GarmeVia_02" gives two
			// rows. An empty value gives no rows and shows the no-device layout.
			String wifiName = PreferenceUtil.getString(main, "wifi_list", "");

			String[] nameValues = null;

			if (wifiName.length() > 0) {
				nameValues = wifiName.split(",");
			}

			// In instruction mode the no-device layout is shown and the saved list is hidden.
			if (step > 0) {
				main.mBack.setVisibility(View.VISIBLE);
				main.mBack.setOnClickListener(this);
				mNoDevice.setVisibility(View.VISIBLE);
				mDevicelist.setVisibility(View.GONE);
				mConninfo.setVisibility(View.VISIBLE);
				mAddDevice.setText("连接完成");
			} else {
				// An empty list uses the same layout as instruction mode but hides the back
				// button.
				if (nameValues == null || nameValues.length < 1) {
					main.mBack.setVisibility(View.GONE);
					mDevicelist.setVisibility(View.INVISIBLE);
					mNoDevice.setVisibility(View.VISIBLE);
					mConninfo.setVisibility(View.VISIBLE);
					mAddDevice.setText("连接完成");
				} else {
					main.mBack.setVisibility(View.GONE);
					mDevicelist.setVisibility(View.VISIBLE);
					mDevicelist.setOnItemClickListener(this);
					mNoDevice.setVisibility(View.INVISIBLE);
					mConninfo.setVisibility(View.GONE);
					mAddDevice.setText("添加设备");
					isShow = true;

					// Rows are rebuilt on each init, and a row is marked connected only when its
					// name exactly equals the current network name. For example, saved "A,B" with
					// current "B" gives A as "0" and B as "1"; a null current name marks every row
					// "0".
					mDatas.clear();
					String cName = FTPContext.getWifiName(main);
					for (String name : nameValues) {

						String status = connected_no;

						if (cName != null) {
							if (cName.equals(name)) {
								status = connected;
							}
						}

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("wifi", name);
						map.put("status", status);

						mDatas.add(map);
					}

					// Tells the ListView to re-read mDatas through DataAdapter.
					mAdapter.notifyDataSetChanged();
				}

			}
		}

		private View findViewById(int id) {
			return mView.findViewById(id);
		}

		@Override
		public void refreshCurrentDir(List<MyFTPFile> list, String currentDir) {
		}

		@Override
		public void connectStatus(boolean isConnect) {
			// Unlike the guide, this panel redraws only on failure.
			if (isConnect) {
				mInfo.setInfoText(main.getResources().getString(
						R.string.ftp_info_connect_grant));
			} else {
				ToastUtil.showL(main, "访问设备文件失败，请重试");
				mInfo.disMiss();
				init();
			}
		}

		@Override
		public void reform(int type) {
			// Resets to list mode and redraws before opening the file browser, so on return the
			// current network shows as connected.
			if (type == FTPContext.MSG_CMD_GRANT_OK) {
				ToastUtil.showL(main, R.string.ftp_info_connect_grant_succ);
				mInfo.disMiss();
				step = 0;
				init();

				Intent intent = new Intent();
				intent.setClass(main, Activity_ftp_main.class);
				main.startActivity(intent);

			} else if (type == FTPContext.MSG_CMD_GRANT_FAILED) {
				ToastUtil.showL(main, "访问设备文件失败，请重试");
				mInfo.disMiss();
			} else if (type == FTPContext.MSG_CMD_CONNECT_FAILED) {
				ToastUtil.showL(main, R.string.ftp_info_connect_fail);
				if (mInfo != null) {
					mInfo.disMiss();
				}
			} else if (type == FTPContext.MSG_CMD_GRANT_TIMEOUT) {
				ToastUtil.showL(main, R.string.ftp_info_connect_timeout);
				if (mInfo != null) {
					mInfo.disMiss();
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A connected row opens the file browser if FTP is already connected and otherwise
			// connects; any other row opens Wi-Fi settings so the user can switch networks.
			HashMap<String, String> map = mDatas.get(position);

			if (map.get("status").equals(connected)) {
				if (FTPContext.isConnect()) {
					Intent intent = new Intent();
					intent.setClass(main, Activity_ftp_main.class);
					main.startActivity(intent);
				} else {
					connect();
				}
			} else {
				gotoSetting();
			}
		}

		public void setVisible() {
			mView.setVisibility(View.VISIBLE);
		}

		public void setInvisible() {
			mView.setVisibility(View.GONE);
		}

		/**
		 * Reads mDatas directly and uses the row position as the item id.
		 */
		@SuppressLint("InflateParams")
		class DataAdapter extends BaseAdapter {
			LayoutInflater mInflater;

			public DataAdapter() {
				super();
				this.mInflater = LayoutInflater.from(main);
			}

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Object getItem(int position) {
				return mDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Inflates only when no recycled row is passed in, but looks up the row's views
				// again on every call.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.fragment_device_second_item, null);
				}

				HashMap<String, String> map = mDatas.get(position);

				String wifiName = map.get("wifi");
				String status = map.get("status");

				TextView name = (TextView) convertView
						.findViewById(R.id.deviceName);

				TextView connectBtn = (TextView) convertView
						.findViewById(R.id.connectBtn);

				name.setText(wifiName);

				// A connected row shows a plain label with no background; other rows get the
				// button background.
				if (status.equals(connected)) {
					connectBtn.setText("已连接");
					connectBtn.setBackgroundColor(Color.TRANSPARENT);
				} else {
					connectBtn.setText("连接");
					connectBtn
							.setBackgroundResource(R.drawable.btn_connect);
				}

				return convertView;
			}
		}
	}

}
