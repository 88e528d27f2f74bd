/*
 * Signs the user in with phone and password, then starts the device data service. A login click
 * runs logincheck and a network check before initData sends the credentials with the device maker,
 * IMEI and a token from MyApplication. On success the callback saves three values from the
 * response in preferences, starts DeviceDataService with an action string and leaves through
 * onBackPressed. The register button and the forgot-password link each open their screen and
 * finish this one.
 */
package com.garmevia.mobile.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.LoginReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener {
    LogUtils logUtils;
    private EditText et_tel;
    private EditText et_pwd;

    private String tel;
    private String pwd;
    private TextView forget_pwd;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        forget_pwd =(TextView) findViewById(R.id.forget_pwd);
        forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means returning from the recovery flow opens a new LoginActivity,
                // which AlertPwdActivity does on success.
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mTitleTxt.setText("登录");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                // Validation runs first, so its toasts appear before the connectivity check; when
                // Utils.isNetworkConnected returns false nothing in this method shows a message.
                if (logincheck() && Utils.isNetworkConnected(this)) {
                    initData();
                }
                break;
            case R.id.btn_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = (InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Trims both fields into tel and pwd, then checks in order: empty phone, phone rejected by
     * Utils.isPhoneNum, empty password, password under 6 characters. For example "  12345 " trims
     * to 5 characters and fails the length rule.
     */
    private boolean logincheck() {
        boolean result = false;
        tel = et_tel.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();

        if (tel.equals("")) {
            ToastUtil.showS(context, "手机号不能为空");
        } else if (!Utils.isPhoneNum(tel)) {
            ToastUtil.showS(context, "手机号错误");
        } else {
            et_tel.setError(null);

            if (pwd.equals("")) {
                ToastUtil.showS(context, "密码不能为空");
            } else if (pwd.length() < 6) {
                ToastUtil.showS(context, "密码不能少于6位");
            } else {
                et_pwd.setError(null);
                result = true;
            }
        }
        return result;
    }


    private void initData() {
        logUtils = LogUtils.getLogger(LoginActivity.class);
        LoginReqBean loginReqBean = new LoginReqBean();
        loginReqBean.setPhone(et_tel.getText().toString().trim());
        loginReqBean.setPwd(et_pwd.getText().toString().trim());
        loginReqBean.setFrom(2);
        // Build.MANUFACTURER is the device maker string reported by the platform.
        loginReqBean.setDeviceName(Build.MANUFACTURER);
        // The IMEI and token come from the application singleton rather than from this screen's
        // fields.
        loginReqBean.setDeviceNo(MyApplication.getInstance().getIMEI());
        loginReqBean.setuToken((MyApplication.getInstance().getuToken()));


        NetTask netTask = new NetTask(this);
        netTask.setInqVal(loginReqBean, "/api/user/login");
        netTask.isShowDialog(true);
        netTask.setCallBack(new NetTask.NetTaskCallback() {
            @Override
            public void onFail(int errorId, String strMsg) {
                ToastUtil.showS(getBaseContext(), strMsg);
            }

            @Override
            public void onTaskFinish(Response res) {
                if (res != null) {

                    if (res.isSuccessful()) {
                        // Reads auth, name and gen from the response only when it reports success.
                        String auth = res.getString("auth");
                        String name = res.getString("name");
                        String gen = res.getString("gen");

                        logUtils.d("登录后的name" + name);

                        // Saved under keys from the config class with the activity as context, so
                        // they persist beyond this screen.
                        PreferenceUtil.setString(LoginActivity.this, TuHuConfig.PREFE_HEAD_AUTH, auth);
                        PreferenceUtil.setString(LoginActivity.this, TuHuConfig.PREFE_HEAD_NAME, name);
                        PreferenceUtil.setString(LoginActivity.this, TuHuConfig.PREFE_HEAD_GEN, gen);

                        // The explicit action string tells DeviceDataService which request to run;
                        // it starts only after the login values are stored.
                        Intent service = new Intent(context, DeviceDataService.class);
                        service.setAction("com.tuhu.mobile.device.list");
                        startService(service);

                        // Leaves through back navigation instead of starting a new screen,
                        // returning to whatever screen opened the login.
                        onBackPressed();

                        // The toast is still shown after back navigation because a toast is not
                        // drawn inside the activity's window.
                        ToastUtil.showS(LoginActivity.this, "登录成功");
                    } else {
                        logUtils.d("error==" + res.getError());
                        ToastUtil.showS(LoginActivity.this, res.getError());
                    }
                }
            }
        });
        netTask.taskStart();
    }
}
