/*
 * Drives a remote-camera screen: it connects to a device over the network and sends a photo
 * command. It then waits for a broadcast carrying the image URL, downloads the image into a local
 * folder and records it in a database. The connect request in initData enables the photo, size and
 * settings controls only on success. After a command, the photo button stays disabled until the
 * broadcast arrives, the request fails, or a delayed handler message reports a timeout. Each
 * received image is saved as pending, finished by DownloadCallBack and listed through
 * RemoteGraphAdapter, which also drives edit mode with select, share and delete.
 */
package com.garmevia.mobile.carctrl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceReqBean;
import com.garmevia.mobile.bean.RemoteCtrlReqBean;
import com.garmevia.mobile.bean.RemoteImage;
import com.garmevia.mobile.bean.RemoteImgBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.DensityUtil;
import com.garmevia.mobile.util.Loger;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class RemoteCtrlActivity extends Activity implements
		View.OnClickListener {
	public static String DEVICE_NO = "device_no";
	TextView mTitleTxt;// 标题View
	View mButtons;
	View mControls;
	View allSelect;
	View share;
	View cancle;
	View delete;
	ListView listView;
	boolean isEdit = false;
	boolean isAllSelect = false;
	int selectCount = 0;
	/**
	 * Id of the checked size option; it starts on the small option, is updated when the user picks
	 * one, and is re-checked the next time the size popup opens.
	 */
	int radioChectId=R.id.rdio_small;

	Handler handler;

	Dialog_Choose_Info dcinfo;

	DbUtils db;

	RemoteGraphAdapter ctrlGraphAdapter;

	RelativeLayout layoutCameraProgress;

	ImageView imgRefresh;

	ImageView imgRemoteProgress;

	Button btnSizeSet;

	/**
	 * Cleared when a photo command is sent and set by the broadcast receiver; the timeout message
	 * reads it to decide whether to report a timeout.
	 */
	boolean isReceiveImg;

	File localImgDir;

	PopupWindow popupWindow;

	CustomNotifyReceiver customNotifyReceiver;

	LayoutInflater inflater;


	String deviceNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler only ever receives message 0, the photo timeout queued by remoteCtrlTask. If
		// no image has arrived by then, it stops the spinner and re-enables the photo button.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!isReceiveImg) {
						logUtils.d("--------- 是否接收到图片" + isReceiveImg);
						ToastUtil.showS(RemoteCtrlActivity.this, "设备拍照超时");
						imgRemoteProgress.clearAnimation();
						btnCameral.setClickable(true);
						btnCameral.setBackgroundResource(R.drawable.img_graph_normal);
					}
				};
			};
		}
		// initView also registers the broadcast receiver, loads stored images and starts the
		// connect request, so the views must exist before initData runs.
		initView(savedInstanceState);
		initActionBar();
	}

	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_remote_control);
		ctrlGraphAdapter = new RemoteGraphAdapter(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		logUtils = LogUtils.getLogger(RemoteCtrlActivity.class);
		db = DbUtils.create(this);
		imgRemoteProgress = (ImageView) findViewById(R.id.img_remote_progress);
		txtRemoteCtrl = (TextView) findViewById(R.id.txt_remote_ctrl);
		btnSizeSet = (Button) findViewById(R.id.btn_size_setting);
		btnCameral = (Button) findViewById(R.id.btn_remote_cameral);
		mTitleTxt = (TextView) findViewById(R.id.centerTxt2);
		mButtons = findViewById(R.id.buttons);
		mControls = findViewById(R.id.controls);
		allSelect = findViewById(R.id.all_select);
		share = findViewById(R.id.share);
		cancle = findViewById(R.id.cancle);
		delete = findViewById(R.id.delete);
		listView = (ListView) findViewById(R.id.list_remote_ctrl);
		listView.setAdapter(ctrlGraphAdapter);
		listView.setOnItemClickListener(ctrlGraphAdapter);
		listView.setOnItemLongClickListener(ctrlGraphAdapter);
		imgRefresh = (ImageView) findViewById(R.id.img_refresh);
		layoutCameraProgress = (RelativeLayout) findViewById(R.id.layout_camera_progress);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		btnCameral.setOnClickListener(this);
		txtRemoteCtrl.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		btnSizeSet.setOnClickListener(this);
		allSelect.setOnClickListener(this);
		share.setOnClickListener(this);
		cancle.setOnClickListener(this);
		delete.setOnClickListener(this);

		customNotifyReceiver = new CustomNotifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("custom_receiver_action");
		// Registered here and unregistered in onDestroy; the same action string is checked again
		// in onReceive.
		registerReceiver(customNotifyReceiver, filter);

		initData();
		setLocalImg();

	}

	private void initData() {
		// 获取默认的设备号
		deviceNo = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;

		// 设置拍照按钮不可用状态
		btnCameral.setBackgroundResource(R.drawable.img_graph_press);
		// Controls stay disabled until the connect callback reports success, so no command can be
		// sent before a connection exists.
		btnCameral.setClickable(false);
		btnSizeSet.setClickable(false);
		txtRemoteCtrl.setClickable(false);
		DeviceReqBean bean = new DeviceReqBean();
		bean.setDeviceNo(deviceNo);
		// A new connect request starts only if none was made yet or the previous one has called
		// back. Both callbacks set isSuccess to true whatever the outcome, so a refresh tap during
		// a running request only shows a toast.
		if (connectTask == null||connectTask.isSuccess) {
			connectTask = new NetTask(this);
			connectTask.isShowDialog(true);
			connectTask.setInqVal(bean, "/api/Device/Connect");
			connectTask.setCallBack(new NetTask.NetTaskCallback() {
				// 请求完成
				@Override
				public void onTaskFinish(Response res) {
					connectTask.isSuccess=true;
					if (res != null) {
						if (res.isSuccessful()) {
							logUtils.d("连接建立成功");
							ToastUtil
									.showS(RemoteCtrlActivity.this,
											R.string.remote_success);
							// 连接成功解除禁用
							btnCameral
									.setBackgroundResource(R.drawable.img_graph_normal);
							btnCameral.setClickable(true);
							btnSizeSet.setClickable(true);
							txtRemoteCtrl.setClickable(true);
							if (ctrlGraphAdapter != null) {
								ctrlGraphAdapter.notifyDataSetChanged();
							}
						} else {
							logUtils.d("连接建立失败");
							ToastUtil.showS(RemoteCtrlActivity.this,
									R.string.remote_connect_failed);
							// 连接断开拍照按钮禁用
							btnCameral
									.setBackgroundResource(R.drawable.img_graph_press);
							btnCameral.setClickable(false);
							btnSizeSet.setClickable(false);
							txtRemoteCtrl.setClickable(false);

						}
					}
				}

				@Override
				public void onFail(int errorId, String strMsg) {
					// A transport failure leaves the controls in whatever state they already had;
					// only onTaskFinish changes them.
					ToastUtil.showS(getBaseContext(), strMsg);
					connectTask.isSuccess=true;
				}

			});
			connectTask.taskStart();
		}else{
			ToastUtil.showL(this, "正在连接服务器");
			
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(customNotifyReceiver);
		super.onDestroy();
	}

	public void initActionBar() {
		mTitleTxt.setText(R.string.mycar_button_remote_control);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_select:
			// Toggles the flag: false becomes true and true becomes false, and the adapter is told
			// to select or clear all items.
			isAllSelect = !isAllSelect ? true : false;
			ctrlGraphAdapter.isAllSelect(isAllSelect);
			break;
		case R.id.share:
			shareAll();
			break;
		case R.id.delete:
			delete();
			break;
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.cancle:
			cancleEditMode();
			break;

		case R.id.img_refresh:
			// The refresh icon reruns the connect flow, which first disables the controls again.
			initData();
			break;
		case R.id.btn_size_setting:
			showSizeSetting(btnSizeSet);
			break;
		case R.id.txt_remote_ctrl:
			Intent intent = new Intent(this, RemoteSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_remote_cameral:
			// The button is disabled before the request so repeated taps cannot queue more
			// commands. Receipt, a failed response or the timeout restores it.
			btnCameral.setBackgroundResource(R.drawable.img_graph_press);
			btnCameral.setClickable(false);
			remoteCtrlTask();
			break;
		}

	}

	private void showSizeSetting(View viewBtn) {
		View view = inflater
				.inflate(R.layout.view_size_popup, null, false);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group);
		RadioButton radioButton= (RadioButton) view.findViewById(radioChectId);
		// Checked before the listener is attached, so restoring the saved choice does not trigger
		// the dismiss in onCheckedChanged.
		radioButton.setChecked(true);
		// Popup width is a third of the screen width, e.g. 1080 px gives 360 px.
		int displayWidth = DensityUtil.getScreenWidth(this) / 3;
		popupWindow = new PopupWindow(view, displayWidth,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupWindowSizeAnimation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background is what lets a PopupWindow close on outside touches and back
		// presses.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(view);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				radioChectId=checkedId;
				// Choosing a size only stores its id and closes the popup; nothing else reads the
				// id in this screen.
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(viewBtn, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
	}

	public void delete() {
		int size = ctrlGraphAdapter.getSelects().size();
		if (size < 1) {
			ToastUtil.showS(this, "未选中任何文件");
		} else {
			dcinfo = new Dialog_Choose_Info(this, R.style.loading_dialog);
			dcinfo.setDialogInfo("确定要删除选中的下载记录吗？", "删除对应本地文件", "取消", "确定",
					true);
			dcinfo.setOnclicklistener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dgLeftBtn) {
						if (dcinfo != null)
							dcinfo.dismiss();
					} else if (v.getId() == R.id.dgRightBtn) {
						// The dialog checkbox state is passed on, so the adapter decides from it
						// whether local files are removed along with the records.
						ctrlGraphAdapter.deleteSelects(dcinfo.isChecked());
						if (dcinfo != null)
							dcinfo.dismiss();
						// 控制拍照进度条显示与否
						if (ctrlGraphAdapter.getCount() == 0) {
							layoutCameraProgress.setVisibility(View.VISIBLE);
							imgRemoteProgress.clearAnimation();
							cancleEditMode();
						}
					}
				}
			});
			dcinfo.show();
		}
	}

	public void shareAll() {
		List<RemoteImage> list = ctrlGraphAdapter.getSelects();
		if (list.size() != 0) {
			if (list.size() > 0) {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				int notFoundCount = 0;// 不存在的文件数量
				for (RemoteImage remoteImage : list) {
					File f = new File(localImgDir, remoteImage.getName());
					// Files are counted as missing unless they exist inside localImgDir; this
					// check runs before the state check below.
					if (f.exists() && isInLocalImgDir(f)) {
						uris.add(Uri.fromFile(f));
					} else {
						notFoundCount++;
					}
					// Any selected image not in state 1 (downloaded) aborts the whole share after
					// a toast, even if other files were found.
					if (remoteImage.getState() == 1) {
						continue;
					}
					ToastUtil.showS(this, "不能分享未下载完成的文件！");
					return;
				}
				if (notFoundCount > 0) {
					ToastUtil.showS(this, "有" + notFoundCount + "个文件不存在或已被删除！");
				}
				// 没有可分享的文件
				if (uris.isEmpty()) {
					return;
				}
				Intent intent = new Intent();
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// Several files go out as one multi-send intent; a single file uses a plain send
				// with one stream.
				if (uris.size() > 1) {
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uris);
				} else {
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		} else {
			ToastUtil.showS(this, "没有选中任何文件");
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back leaves edit mode instead of closing the screen.
		if (isEdit) {
			cancleEditMode();
		} else {
			super.onBackPressed();
		}
	}

	Button btnCameral;

	TextView txtRemoteCtrl;

	NetTask connectTask;
	LogUtils logUtils;

	/**
	 * 发送控制命令, 1是拍照
	 */
	private void remoteCtrlTask() {
		// Reset before the request so that the pending timeout counts this command as unanswered
		// until a broadcast arrives.
		isReceiveImg = false;
		layoutCameraProgress.setVisibility(View.VISIBLE);
		// 拍照进度条转圈动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.remote_action_progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// 使ImageView根据动画变化
		imgRemoteProgress.startAnimation(operatingAnim);
		RemoteCtrlReqBean bean = new RemoteCtrlReqBean();
		bean.setDeviceNo(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		// 1是拍照
		bean.setAction(RemoteCtrlReqBean.REMOTE_GRAPH);
		NetTask task = new NetTask(this);
		task.setInqVal(bean, "/api/device/control");
		task.setCallBack(new NetTask.NetTaskCallback() {
			// 请求完成
			@Override
			public void onTaskFinish(Response res) {
				if (res != null) {
					if (res.isSuccessful()) {
						ToastUtil.showS(RemoteCtrlActivity.this,
								R.string.remote_send_order);
					} else {
						ToastUtil.showS(getBaseContext(), res.getError());
						logUtils.d(res.getError());
						// 发送失败,恢复拍照按钮,隐藏拍照进度
						// The failure is told above, so the pending timeout is dropped.
						handler.removeMessages(0);
						layoutCameraProgress.setVisibility(View.GONE);
						btnCameral.setClickable(true);
						btnCameral
								.setBackgroundResource(R.drawable.img_graph_normal);
					}
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				// Unlike a rejected response, a transport failure stops the spinner but keeps the
				// photo button disabled until another path re-enables it.
				if (handler != null) {
					handler.removeMessages(0);
				}
				ToastUtil.showS(getBaseContext(), "发送指令失败! 可能车机没有连接服务器");
				layoutCameraProgress.setVisibility(View.VISIBLE);
				imgRemoteProgress.clearAnimation();
				// 拍照禁用
				btnCameral.setClickable(false);
				btnCameral.setBackgroundResource(R.drawable.img_graph_press);
			}

		});
		task.taskStart();
		// Any earlier timeout is removed first, so at most one is pending. It fires
		// TuHuConfig.HTTP_REMOTE_TIME_OUT (9000) ms after the request starts.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, TuHuConfig.HTTP_REMOTE_TIME_OUT);
	}

	private void setLocalImg() {
		// Sets the folder that every later save, share and re-download path is resolved against.
		localImgDir = new File(MyApplication.getInstance().getFilePath(
				"remote_graph"));
		List<RemoteImage> list = null;
		try {
			list = db.findAll(Selector.from(RemoteImage.class).orderBy("id",
					true));
		} catch (DbException e) {
			logUtils.d("获取所有的图片失败！", e);
		}
		// If the query fails, the list is left as it was; the progress area is hidden only when at
		// least one stored image exists.
		if (list != null) {
			if (list.size() > 0) {
				layoutCameraProgress.setVisibility(View.GONE);
			}
			ctrlGraphAdapter.clearData();
			ctrlGraphAdapter.addItems(list);
			ctrlGraphAdapter.notifyDataSetChanged();
		}
	}

	class CustomNotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			logUtils.d("CustomNotifyReceiver...");
			if (intent.getAction().equals("custom_receiver_action")) {
				Loger.d("收到激光推送");
				layoutCameraProgress.setVisibility(View.GONE);
				String imgUrl = intent.getStringExtra("img");
				String time = intent.getStringExtra("time");
				logUtils.d("CustomNotifyReceiver...imgUrl=" + imgUrl);
				RemoteImgBean imgBean = new RemoteImgBean();
				imgBean.setImgUri(imgUrl);
				imgBean.setTime(time);
				// Set before the name check, so a broadcast with an unusable name still counts as
				// an answer and the timeout is cancelled.
				isReceiveImg = true;
				// 接收到图片启用拍照按钮
				btnCameral.setClickable(true);
				btnCameral.setBackgroundResource(R.drawable.img_graph_normal);
				// 创建图片保存目录
				if (!localImgDir.exists()) {
					localImgDir.mkdirs();
				}
				// The file name comes from the URL; e.g. a name of a.jpg is kept, while ../a.jpg
				// resolves outside the folder and is dropped below.
				String imgName = Utils.getImgName(imgUrl);
				String localPath = localImgDir.getAbsolutePath() + "/"
						+ imgName;
				// A missing name, or one that resolves outside localImgDir, drops the broadcast
				// without saving it.
				if (imgName == null
						|| !isInLocalImgDir(new File(localImgDir, imgName))) {
					logUtils.d("CustomNotifyReceiver...invalid img name=" + imgName);
					if (handler != null) {
						handler.removeMessages(0);
					}
					return;
				}
				// 数据保存获取图片
				RemoteImage remoteImage = new RemoteImage();
				remoteImage.setTime(time);
				remoteImage.setName(imgName);
				remoteImage.setState(2);// 0表示下载失败,1表示下载成功,2表示等待下载
				remoteImage.setUrl(imgUrl);
				try {
					// The record is saved in state 2 first, so the download callback can update
					// the same row through saveOrUpdate.
					db.saveBindingId(remoteImage);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The download handle is kept on the image so it can be reached through the record
				// later; DownloadCallBack writes the final state.
				remoteImage.handler = new FinalHttp().download(imgUrl, localPath, new DownloadCallBack(remoteImage));
				if (ctrlGraphAdapter != null) {
					ctrlGraphAdapter.addItem(remoteImage);
					ctrlGraphAdapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(0);
				}
				if (handler != null) {
					handler.removeMessages(0);
				}
				// Repeats the earlier assignment; the flag is already true when this line runs.
				isReceiveImg=true;
			}
		}

	}

	/**
	 * Finishes one image download: it stops the spinner, stores the final state and refreshes the
	 * list. If the database call throws, the refresh (and on failure the toast) is skipped.
	 */
	class DownloadCallBack extends AjaxCallBack<File> {
		RemoteImage remoteImage;

		public DownloadCallBack(RemoteImage remoteImage) {
			this.remoteImage = remoteImage;
		}

		@Override
		public void onSuccess(File t) {
			try {
				imgRemoteProgress.clearAnimation();
				remoteImage.setState(1);
				db.saveOrUpdate(remoteImage);
				ctrlGraphAdapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			logUtils.e("downLoad img failed " + strMsg);
			try {
				imgRemoteProgress.clearAnimation();
				remoteImage.setState(0);
				db.saveOrUpdate(remoteImage);
				ctrlGraphAdapter.notifyDataSetChanged();
				ToastUtil.showS(RemoteCtrlActivity.this, " 文件下载失败");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the edit buttons in place of the normal controls; the adapter redraws to reflect edit
	 * mode.
	 */
	public void editMode() {
		isEdit = true;
		mButtons.setVisibility(View.VISIBLE);
		mControls.setVisibility(View.GONE);
		ctrlGraphAdapter.notifyDataSetChanged();
	}

	/**
	 * Restores the normal controls and clears every selection through the adapter; back presses
	 * and the cancel button both end here.
	 */
	public void cancleEditMode() {
		isEdit = false;
		selectCount = 0;
		mButtons.setVisibility(View.GONE);
		mControls.setVisibility(View.VISIBLE);
		ctrlGraphAdapter.isAllSelect(false);
	}

	/**
	 * Deletes any old local copy inside localImgDir, marks the record pending (state 2), and
	 * starts a fresh download into the same path with a new callback.
	 */
	public void reDownload(RemoteImage remoteImage) {
		String localPath = localImgDir.getAbsolutePath() + "/"
				+ remoteImage.getName();
		File f = new File(localPath);
		if (f.exists() && isInLocalImgDir(f)) {
			f.delete();
		}
		try {
			remoteImage.setState(2);
			db.update(remoteImage);
		} catch (DbException e) {
			e.printStackTrace();
		}
		System.out.println(remoteImage.getUrl());
		remoteImage.handler = new FinalHttp().download(remoteImage.getUrl(), localPath, new DownloadCallBack(remoteImage));
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first; the path must lie
	 * strictly below the folder plus a separator. The folder itself therefore fails, and any
	 * IOException counts as outside.
	 */
	private boolean isInLocalImgDir(File f) {
		try {
			String base = localImgDir.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
