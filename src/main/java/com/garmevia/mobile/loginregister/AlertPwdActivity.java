/*
 * Lets the user set a new password, checks it on the device, then sends it with the phone number
 * from the launching intent to the password-update endpoint. A click on the done button runs
 * pwdcheck, and only if that passes does initData build the request and start a NetTask. On
 * success the callback opens LoginActivity and finishes this screen; otherwise it logs and shows
 * the server's error. Touching blank space hides the soft keyboard.
 */
package com.garmevia.mobile.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.UpdatePwdReqBean;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.ToastUtil;

public class AlertPwdActivity extends BaseActivity {


    private EditText et_pwd;
    private EditText et_repwd;
    private String pwd_str;

    private String repwd_str;
    /**
     * Guards Loader so it starts at most once per activity: it is set before the task runs, and
     * Loader's onPostExecute sets it to its result, which is always true.
     */
    private boolean isLoad = false;
    LogUtils logUtils;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_alert_pwd);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_repwd = (EditText) findViewById(R.id.et_repwd);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_done_login:
                // pwdcheck shows its own toast for each failure, so a failed check needs no extra
                // handling here.
                if(pwdcheck())
                {
                    initData();
                }
                break;
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mTitleTxt.setText("更改密码");
    }
    private void initData() {
        logUtils = LogUtils.getLogger(AlertPwdActivity.class);

        UpdatePwdReqBean reqBean = new UpdatePwdReqBean();

        // The launching intent must carry extras with the phone under "et_tel", as
        // ForgetPwdActivity supplies; getExtras() is dereferenced directly.
        String tel = getIntent().getExtras().getString("et_tel");
        reqBean.setPhone(tel);
        // Reads the same trimmed text that pwdcheck just stored in pwd_str, so the value sent is
        // the one that passed validation.
        reqBean.setPwd(et_pwd.getText().toString().trim());

        NetTask netTask = new NetTask(this);
        netTask.isShowDialog(true);
        netTask.setInqVal(reqBean, "/api/user/updatepwd");
        netTask.setCallBack(new NetTask.NetTaskCallback() {
            @Override
            public void onFail(int errorId, String strMsg) {
                ToastUtil.showS(getBaseContext(), strMsg);
            }

            @Override
            public void onTaskFinish(Response res) {
                // A null response is dropped with no message.
                if (res != null) {
                    if(!isLoad ) {
                        Loader loadTask = new Loader();
                        loadTask.execute();
                        isLoad = true;
                    }
                    if (res.isSuccessful()) {
                        ToastUtil.showS(context, "请重新登录");
                        Intent intent = new Intent(AlertPwdActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        logUtils.d("error=="+ res.getError());
                        ToastUtil.showS(AlertPwdActivity.this, res.getError());
                    }
                }
            }
        });
        netTask.taskStart();
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty password, fewer than
     * 6 characters after trimming, empty confirmation, then mismatch. For example "abc12" (5
     * characters) reports the length rule even if the confirmation is empty.
     */
    private boolean pwdcheck(){
        boolean result = false;

        pwd_str = et_pwd.getText().toString().trim();
        repwd_str = et_repwd.getText().toString().trim();

        if(pwd_str.equals("")) {
            ToastUtil.showS(context,"密码不能为空");
        }
        else if(pwd_str.length()<6){

            ToastUtil.showS(context,"密码长度不能少于6位");
        }
        else if(repwd_str.equals("")){
            ToastUtil.showS(context,"确认密码不能为空");
        }
        else if(!repwd_str.equals(pwd_str)){
            ToastUtil.showS(context,"两次密码不一致");
        } else {
            result =true;
        }
        return result;
    }

    /**
     * Does no background work: doInBackground just returns true, and onPostExecute dismisses the
     * InfoUtil instance obtained on the main thread in onPreExecute.
     */
    private class Loader extends AsyncTask<Object, Object, Object> {
        InfoUtil infoUtil;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoUtil = InfoUtil.getInstance(context);
        }
        @Override
        protected Object doInBackground(Object... params) {
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            boolean isOk = (Boolean) result;
            infoUtil.disMiss();
            isLoad = isOk;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no view consumed, so the keyboard is hidden
        // when the user taps outside the input fields.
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
}
