/*
 * Shows the account screen inside a host fragment. On each resume it reads a stored auth token and
 * picks one of two layouts: a logged-in layout with a name field, a gender icon and a quit button,
 * or a logged-out layout whose head image opens LoginActivity. All clicks go through one onClick,
 * which opens the about and feedback screens, runs a version check, cycles the gender icon, edits
 * the name in a dialog, or logs out. Each server call builds a request bean, gives it to a NetTask
 * with an API path and reacts in the task's callbacks. The et_name text and currentImg are the
 * shared state that every profile update sends.
 */
package com.garmevia.mobile.info;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.CheckVersionReqBean;
import com.garmevia.mobile.bean.LogoutReqBean;
import com.garmevia.mobile.bean.UpdateUserInfoReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_UpdateName;
import com.garmevia.mobile.loginregister.LoginActivity;
import com.garmevia.mobile.main.Abstract_Fragment;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

public class Fragment_info extends Abstract_Fragment implements View.OnClickListener {

	LogUtils logUtils = LogUtils.getLogger(Fragment_info.class);
	View item_about, item_roast, item_update, iv_edit;
	private ImageView iv_sex;
	View rl_info;
	Context context;
	ImageView head_img;
	Button button_quit;
	RelativeLayout ll_parent;
	String name;// 存储的名字（更名框 和 显示框
	View line_about;
	/**
	 * Gender icons indexed by currentImg: index 0 is male and index 1 is female. The same index is
	 * sent to the server as the gender value.
	 */
	int[] image = new int[] { R.drawable.info_sex_male,
			R.drawable.info_sex_female };
	private EditText et_name;
	/**
	 * Index into image. It starts at 0 by Java default, and onClick keeps it in the range 0 to 1.
	 */
	int currentImg;

	boolean mUserInfoUpdating = false;
	/**
	 * The logout callbacks set this flag before calling refreshUIWhileLogoutEnd, which reads it to
	 * decide whether to switch to the logged-out layout.
	 */
	boolean mLogoutFailed = false;

	/**
	 * Runs on every return to this screen, so a login finished in LoginActivity or a logout is
	 * shown here. The stored name only overwrites the field when one exists.
	 */
	public void onResume() {
		super.onResume();
		if (checklogin()) {
			name = PreferenceUtil
					.getString(main, TuHuConfig.PREFE_HEAD_NAME, null);
			if (name != null) {
				et_name.setText(name);
			}
			// When logged in, the head image is disabled so it no longer launches login.
			head_img.setImageResource(R.drawable.default_head_photo);
			head_img.setEnabled(false);
			rl_info.setVisibility(View.VISIBLE);
			button_quit.setVisibility(View.VISIBLE);
			line_about.setVisibility(View.GONE);
		} else {
			head_img.setImageResource(R.drawable.head_imgs);
			head_img.setEnabled(true);
			rl_info.setVisibility(View.GONE);
			button_quit.setVisibility(View.GONE);
			line_about.setVisibility(View.VISIBLE);
			// When logged out, a new listener replaces any earlier one on each resume.
			head_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(main, LoginActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// mView is kept across calls, so views are looked up and listeners attached only on first
		// creation. Later calls return the same view.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_info, null);
			View v = mView;
			item_about = v.findViewById(R.id.about);
			item_roast = v.findViewById(R.id.roast);
			item_update = v.findViewById(R.id.update);
			iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
			// Starts on the male icon to match the initial currentImg of 0. No stored gender is
			// read here.
			iv_sex.setImageResource(image[0]);
			iv_edit = v.findViewById(R.id.iv_edit);
			et_name = (EditText) v.findViewById(R.id.et_name);
			name = PreferenceUtil
					.getString(main, TuHuConfig.PREFE_HEAD_NAME, null);
			et_name.setText(name);
			logUtils.d("fragmentInfo显示的name:" + name);
			head_img = (ImageView) v.findViewById(R.id.head_img);
			rl_info = v.findViewById(R.id.rl_info);
			button_quit = (Button) v.findViewById(R.id.button_quit);
			ll_parent = (RelativeLayout) v.findViewById(R.id.ll_parent);
			line_about = v.findViewById(R.id.line_about);
			item_about.setOnClickListener(this);
			item_roast.setOnClickListener(this);
			item_update.setOnClickListener(this);
			iv_sex.setOnClickListener(this);
			iv_edit.setOnClickListener(this);
			button_quit.setOnClickListener(this);
			ll_parent.setOnClickListener(this);
		}
		return mView;
	}

	/**
	 * 判断是否是登陆状态
	 * 
	 * @return true 是已经登录状态
	 */
	private boolean checklogin() {
		// A missing or empty auth preference counts as logged out. Any other value counts as
		// logged in, without asking the server.
		String auth = PreferenceUtil.getString(main,
				TuHuConfig.PREFE_HEAD_AUTH, null);
		if (auth == null || "".equals(auth)) {
			return false;
		}
		return true;
	}

	@Override
	public void init() {
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v == item_about) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		} else if (v == item_roast) {
			Intent intent = new Intent(getActivity(), RoastActivity.class);
			startActivity(intent);
		} else if (v == item_update) {
			// 如果网络可用进行版本检查
			if (isNetworkConnected(main)) {
				// Only network availability gates the request. Server errors are handled in the
				// initDataCheckVersion callbacks.
				initDataCheckVersion();
			}
			// 否则进行提示
			else {
				showNoConn();
			}
		} else if (v == iv_sex) {
			// Cycles currentImg between 0 and 1. From 0 the pre-increment gives 1 (female). From 1
			// it is reset to -1, so the pre-increment gives 0 (male).
			if (currentImg >= 1) {
				currentImg = -1;
			}
			iv_sex.setImageResource(image[++currentImg]);
			// Each tap sends the new gender together with the current name text right away.
			initUpdateUserInfo();
		} else if (v == iv_edit) {
			// 判断是否登陆，没有登陆不予修改
			if (checklogin()) {
				final Dialog_UpdateName dialog = new Dialog_UpdateName(main,
						R.style.loading_dialog);
				// Prefills the dialog with the stored name, or with the trimmed field text when no
				// name is stored.
				dialog.setName(PreferenceUtil.getString(main,
						TuHuConfig.PREFE_HEAD_NAME, et_name.getText()
								.toString().trim()));
				dialog.setOnclicklistener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.btn_cancel) {
							if (dialog != null) {
								dialog.dismiss();
							}
						} else if (v.getId() == R.id.btn_confirm) {
							// The field receives the dialog text untrimmed. initUpdateUserInfo
							// trims it before sending and storing.
							name = dialog.et_new_name.getText().toString();
							if (name != null) {
								et_name.setText(name);
								initUpdateUserInfo();
							}
							dialog.dismiss();
						}
					}
				});
				dialog.show();
				// Sends the current name and gender as soon as the dialog opens, before any edit
				// is confirmed.
				initUpdateUserInfo();
			}
		} else if (v == button_quit) {
			initDataLogout();
		}
	}

	/**
	 * 更新用户信息数据请求
	 */
	private void initUpdateUserInfo() {
		UpdateUserInfoReqBean bean = new UpdateUserInfoReqBean();
		// The success callback stores the field's text as it is when the reply arrives, not the
		// value captured here.
		bean.setName(et_name.getText().toString().trim());
		// Gender is sent as the icon index, 0 or 1.
		bean.setGender(currentImg);
		NetTask task = new NetTask(main);
		task.setInqVal(bean, "/api/user/updateUser");
		task.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				// A null response is ignored. Only a non-null reply that is not successful shows
				// its error.
				if (res != null) {
					if (res.isSuccessful()) {
						PreferenceUtil.setString(main,
								TuHuConfig.PREFE_HEAD_NAME,
								et_name.getText().toString().trim());
					} else {
						ToastUtil.showS(main, res.getError());
					}
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getActivity(), strMsg);
			}
		});
		mUserInfoUpdating = true;
		task.taskStart();
	}

	/**
	 * 在logout先刷新界面
	 */
	private void refreshUIWhileDoinglogout() {
		logUtils.d("refreshUIWhileDoinglogout");
		// Disabling the quit button during the request blocks a second logout until
		// refreshUIWhileLogoutEnd enables it again.
		button_quit.setEnabled(false);
	}

	/**
	 * 在logout结束后刷新界面
	 */
	private void refreshUIWhileLogoutEnd() {
		// 如果退出成功
		if (mLogoutFailed == false) {
			// Only on success: switch to the logged-out layout and make the head image launch
			// login, matching the logged-out branch of onResume.
			head_img.setImageResource(R.drawable.head_imgs);
			head_img.setEnabled(true);
			rl_info.setVisibility(View.GONE);
			button_quit.setVisibility(View.GONE);

			head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(main, LoginActivity.class);
					startActivity(intent);
				}
			});
		}
		// Runs on both outcomes, so the button can be used again after a failure.
		button_quit.setEnabled(true);
	}

	private void initDataLogout() {
		logUtils.d("initDataLogout");
		LogoutReqBean bean = new LogoutReqBean();
		bean.setDeviceNo(MyApplication.getInstance().getIMEI());

		NetTask task = new NetTask(main);
		task.setInqVal(bean, "/api/user/Logout");
		// Shows NetTask's progress dialog while the request runs.
		task.isShowDialog(true);
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				if (res != null) {
					if (res.isSuccessful()) {
						// On success, every stored preference is cleared, including the auth token
						// that checklogin reads, and the cached user is dropped. The next onResume
						// then shows the logged-out layout.
						PreferenceUtil.clearAll(getActivity());
						MyApplication.getInstance().setUser(null);
						Intent intent = new Intent(
								"broad_deivce_login_out");
						// Announces the logout with a broadcast carrying this action string.
						getActivity().sendBroadcast(intent);
						// 操作完成后，刷新界面
						mLogoutFailed = false;
						line_about.setVisibility(View.VISIBLE);
						main.initButtons(0);

					} else {
						logUtils.d("error==" + res.getError());
						ToastUtil.showS(getActivity(), res.getError());
						mLogoutFailed = true;
					}
					// Runs after both success and server error. mLogoutFailed must already be set,
					// because this method branches on it.
					refreshUIWhileLogoutEnd();
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getActivity(), strMsg);
				mLogoutFailed = true;
				refreshUIWhileLogoutEnd();
			}
		});
		// 操作之前，刷新界面
		refreshUIWhileDoinglogout();
		// refreshUIWhileDoinglogout runs before the task starts, so the button is disabled before
		// any callback can enable it again.
		task.taskStart();
	}

	private void initDataCheckVersion() {

		CheckVersionReqBean bean = new CheckVersionReqBean();
		bean.setType(2);

		NetTask task = new NetTask(main);
		task.setInqVal(bean, "/api/Client/CheckVersion");
		task.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				if (res != null) {
					if (res.isSuccessful()) {
						final String url = res.getString("url");
						String version = res.getString("version");
						// The returned url and version are stored even when url is empty,
						// overwriting earlier values.
						PreferenceUtil.setString(main,
								TuHuConfig.PREFE_HEAD_URL, url);
						PreferenceUtil.setString(main,
								TuHuConfig.PREFE_HEAD_VER, version);
						// url不为空表示可更新
						if (url != null && !"".equals(url.trim())) {
							// A non-blank url means an update is offered. The dialog shows the
							// version; its update button opens url with ACTION_VIEW, and its no
							// button only dismisses.
							final MyDialog dialog = new MyDialog(main,
									R.style.loading_dialog);
							dialog.setVersion(version);
							dialog.setOnclicklistener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (v.getId() == R.id.btn_no) {
										if (dialog != null) {
											dialog.dismiss();
										}
									} else if (v.getId() == R.id.btn_update) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
										dialog.dismiss();
									}
								}
							});
							dialog.show();
						} else {
							// url为空表示已经是最新版本，不必更新
							ToastUtil.showL(context, "已是最新版本");
						}

					} else {
						logUtils.d("error==" + res.getError());
						ToastUtil.showS(getActivity(), res.getError());
					}
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getActivity(), strMsg);
			}
		});
		task.taskStart();
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it reports
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	// 网络不可用时弹出提示
	private void showNoConn() {
		// The dialog cannot be cancelled with back or an outside tap, and its only button just
		// closes it.
		new AlertDialog.Builder(main)
				.setTitle("提示：")
				.setCancelable(false)
				.setMessage("无法检查更新,请检查网络连接")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create().show();
	}
}
