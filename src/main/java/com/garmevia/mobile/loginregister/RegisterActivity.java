/*
 * Handles the first step of registration, phone number and SMS code. The code button runs
 * verifycheck, posts the phone to /api/user/sendMessage and, once the server accepts, starts a
 * 60-second TimeCount that disables that button. btn_next arrives through the overridden onClick,
 * runs both checks and posts phone and code to /api/user/validateCode. On success it opens
 * SettingPwdActivity with the phone and finishes this screen. timeCount and logUtils are set in
 * initView and used by the click handlers and callbacks, so initView must run before any tap.
 */
package com.garmevia.mobile.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.SendMsgReqBean;
import com.garmevia.mobile.bean.ValidateCodeReqBean;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;

public class RegisterActivity extends BaseActivity {

	private EditText et_tel, et_verify;
	private Button btn_verify;
	private TextView tv_login;
	/**
	 * Built in initView with 60000 ms total and 1000 ms ticks; started only after a successful
	 * send and cancelled in onDestroy.
	 */
	private TimeCount timeCount; // 倒数时间对象
	/**
	 * tel and verifyStr are refilled by the check methods on every call, while the request
	 * builders read the EditTexts again themselves.
	 */
	private String tel;
	private String verifyStr;
	LogUtils logUtils;

	/**
	 * 初始化数据 -校验验证码
	 */
	private void initDataNext() {
		// The request reads the fields afresh, trimmed, rather than the tel and verifyStr the
		// checks just stored.
		ValidateCodeReqBean validateCodeReqBean = new ValidateCodeReqBean();
		validateCodeReqBean.setPhone(et_tel.getText().toString().trim());
		validateCodeReqBean.setCode(et_verify.getText().toString().trim());
		NetTask netTask = new NetTask(this);
		netTask.isShowDialog(true);
		netTask.setInqVal(validateCodeReqBean, "/api/user/validateCode");
		netTask.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				// A null response does nothing, with no toast and no navigation.
				if (res != null) {
					if (res.isSuccessful()) {
						Intent intent = new Intent(RegisterActivity.this,
								SettingPwdActivity.class);
						// SettingPwdActivity reads the trimmed phone back under this exact key,
						// "et_tel".
						intent.putExtra("et_tel", et_tel.getText().toString()
								.trim());
						startActivity(intent);
						// Finishing removes this screen, so going back from password setting does
						// not return here.
						RegisterActivity.this.finish();
					} else {
						logUtils.d("error==" + res.getError());
						ToastUtil.showS(RegisterActivity.this, res.getError());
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

	/**
	 * 初始化数据 -发送验证码
	 */
	private void initDataSendMsg() {
		logUtils = LogUtils.getLogger(RegisterActivity.class);
		SendMsgReqBean sendMsgReqBean = new SendMsgReqBean();
		sendMsgReqBean.setPhone(et_tel.getText().toString().trim());
		// Action 1 is sent to the server as it stands.
		sendMsgReqBean.setAction(1);
		NetTask netTask = new NetTask(this);
		netTask.setInqVal(sendMsgReqBean, "/api/user/sendMessage");
		netTask.setCallBack(new NetTask.NetTaskCallback() {

			@Override
			public void onTaskFinish(Response res) {
				if (res != null) {
					if (res.isSuccessful()) {
						ToastUtil.showS(context, "验证码已发送至您的手机,请注意查收!");
						// The countdown starts only on a confirmed send, so a failed send leaves
						// the button usable at once.
						timeCount.start();
					} else {
						logUtils.d("error==" + res.getError());
						ToastUtil.showS(RegisterActivity.this, res.getError());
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

	/**
	 * 初始化View组件
	 * 
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_register);
		logUtils = LogUtils.getLogger(RegisterActivity.class);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_verify = (EditText) findViewById(R.id.et_verify);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				RegisterActivity.this.finish();
			}
		});
		/* 时间初始化 */
		timeCount = new TimeCount(60000, 1000);
		/** 获取验证码按钮 */
		btn_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the phone is checked before a code is requested; the code field is ignored
				// here.
				if (verifycheck()) {
					initDataSendMsg();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating btn_verify after the screen is destroyed.
		timeCount.cancel();
	}

	/**
	 * 初始化标题栏
	 * 
	 */
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("注册");
	}

	/**
	 * 按钮点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			// registercheck already covers the phone, and && runs verifycheck only when it passes.
			// For example, an empty phone gives one toast from registercheck, and verifycheck
			// never runs.
			if (registercheck() && verifycheck()) {
				initDataNext();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the phone is non-empty, passes Utils.isPhoneNum and the code is
	 * non-empty; each failing case shows one toast and returns false.
	 */
	private boolean registercheck() {
		tel = et_tel.getText().toString().trim();
		verifyStr = et_verify.getText().toString().trim();
		if (tel.equals("")) {
			ToastUtil.showS(context, "手机号不能为空");
		} else if (!Utils.isPhoneNum(tel)) {
			ToastUtil.showS(context, "手机号错误");
			et_tel.setCursorVisible(true);
		} else {
			et_tel.setError(null);
			if (verifyStr.equals("")) {
				ToastUtil.showS(context, "验证码不能为空");
			} else if (!verifyStr.equals(verifyStr)) {
				ToastUtil.showS(context, "验证码错误");
			} else {
				et_verify.setError(null);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only the phone, for the send-code button, with the same messages and order as
	 * registercheck.
	 */
	private boolean verifycheck() {
		tel = et_tel.getText().toString().trim();
		if (tel.equals("")) {
			ToastUtil.showS(context, "手机号不能为空");
		} else if (!Utils.isPhoneNum(tel)) {
			ToastUtil.showS(context, "手机号错误");
			et_tel.setCursorVisible(true);
		} else {
			et_tel.setError(null);
			return true;
		}
		return false;
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and makes the button clickable again once the 60 s have run out.
			btn_verify.setText("获取验证码");
			btn_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_verify.setClickable(false);
			// Integer division truncates the seconds. For example, 42700 ms left gives 42, shown
			// as "42s".
			btn_verify.setText(millisUntilFinished / 1000 + "s");
		}
	}

	// 隐藏键盘
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches no child view consumed. A press there hides
		// the keyboard of the focused view, then default handling runs.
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

}
