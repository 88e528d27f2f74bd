/*
 * Finishes registration by setting the password. pwdcheck validates the two fields, then initData
 * sends /api/user/register with the phone from RegisterActivity's "et_tel" extra, the password and
 * device data. A successful reply stores auth, name and gen in preferences, puts a UserBean on
 * MyApplication, opens MainActivity and finishes. The isLoad flag, shared by the callback and
 * Loader, lets Loader start at most once per screen instance.
 */
package com.garmevia.mobile.loginregister;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.LoginReqBean;
import com.garmevia.mobile.bean.UserBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

public class SettingPwdActivity extends BaseActivity {

	private EditText et_pwd, et_repwd;
	private String pwd_str, repwd_str;
	/**
	 * Starts false; the first non-null response sets it true, and Loader's result stores true
	 * again, so the flag never returns to false.
	 */
	private boolean isLoad = false;
	LogUtils logUtils;
	String phone;

	/**
	 * 初始化View组件
	 * 
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_setting_pwd);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);
	}

	/**
	 * 初始化标题栏
	 * 
	 */
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("设置密码");
	}

	/**
	 * 按钮点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_done_login:
			if (pwdcheck()) {
				initData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 注册数据初始化
	 */
	private void initData() {
		logUtils = LogUtils.getLogger(SettingPwdActivity.class);
		LoginReqBean loginReqBean = new LoginReqBean();
		// Relies on RegisterActivity having put the phone in the starting intent under key
		// "et_tel".
		String tel = getIntent().getExtras().getString("et_tel");
		loginReqBean.setPhone(tel);
		// The password is sent trimmed, the same value pwdcheck measured.
		loginReqBean.setPwd(et_pwd.getText().toString().trim());
		// from is fixed at 2; the device maker, IMEI and token come from the platform and
		// MyApplication.
		loginReqBean.setFrom(2);
		loginReqBean.setDeviceName(Build.MANUFACTURER);
		loginReqBean.setDeviceNo(MyApplication.getInstance().getIMEI());
		loginReqBean.setuToken(MyApplication.getInstance().getuToken());
		NetTask netTask = new NetTask(this);
		netTask.isShowDialog(true);
		netTask.setInqVal(loginReqBean, "/api/user/register");
		netTask.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				if (res != null) {
					// Loader starts on the first non-null response, whether or not the request
					// succeeded.
					if (!isLoad) {
						Loader loader = new Loader();
						loader.execute();
						isLoad = true;
					}
					if (res.isSuccessful()) {
						// These values are written to preferences before MainActivity starts, so
						// they are already stored when it opens.
						String auth = res.getString("auth");
						String name = res.getString("name");
						String gen = res.getString("gen");
						PreferenceUtil.setString(SettingPwdActivity.this,
								TuHuConfig.PREFE_HEAD_AUTH, auth);
						PreferenceUtil.setString(SettingPwdActivity.this,
								TuHuConfig.PREFE_HEAD_NAME, name);
						PreferenceUtil.setString(SettingPwdActivity.this,
								TuHuConfig.PREFE_HEAD_GEN, gen);

						// The UserBean carries only name and gen; auth is kept only in
						// preferences.
						UserBean user = new UserBean();
						user.setUsername(name);
						user.setGen(gen);
						MyApplication.getInstance().setUser(user);
						Intent intent = new Intent(
								SettingPwdActivity.this, MainActivity.class);
						startActivity(intent);
						SettingPwdActivity.this.finish();
					} else {
						logUtils.d("error==" + res.getError());
						ToastUtil.showS(SettingPwdActivity.this,
								res.getError());
					}
				}
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(getBaseContext(), strMsg);
			}
		});
		netTask.taskStart();
	}

	// 隐藏键盘
	public boolean onTouchEvent(MotionEvent event) {
		// Same as the registration screen: a press no child view consumed hides the keyboard, then
		// default handling runs.
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Loader does no real background work. onPreExecute fetches the InfoUtil instance on the UI
	 * thread, doInBackground returns true at once, and onPostExecute dismisses InfoUtil and stores
	 * that true in isLoad.
	 */
	private class Loader extends AsyncTask<Object, Object, Object> {
		InfoUtil infoUtil;

		protected void onPreExecute() {
			super.onPreExecute();
			infoUtil = InfoUtil.getInstance(context);
		}

		protected Object doInBackground(Object... params) {
			return true;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The cast holds because doInBackground returns a Boolean.
			boolean isOk = (Boolean) result;
			infoUtil.disMiss();
			isLoad = isOk;
		}
	}

	/**
	 * Checks run in order: empty, shorter than 6, empty confirmation, mismatch. The first failure
	 * toasts and returns false; for example "abc12" fails on length, and "abc123" against "abc124"
	 * fails on mismatch.
	 */
	private boolean pwdcheck() {
		pwd_str = et_pwd.getText().toString().trim();
		repwd_str = et_repwd.getText().toString().trim();
		if (pwd_str.equals("")) {
			ToastUtil.showS(context, "密码不能为空");
		}else if(pwd_str.length()<6){
			ToastUtil.showS(context, "密码长度不能少于6位");
		} else if (repwd_str.equals("")) {
			ToastUtil.showS(context, "确认密码不能为空");
		} else if (!repwd_str.equals(pwd_str)) {
			ToastUtil.showS(context, "两次密码不一致");
		}else {
			return true;
		}
		return false;
	}

}
