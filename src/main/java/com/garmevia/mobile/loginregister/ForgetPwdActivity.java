/*
 * Runs password recovery in two steps: it requests an SMS code for the entered phone, then sends
 * phone and code to the server for validation. verifycheck gates the code request; registercheck
 * followed by verifycheck gates the validation step. After the server confirms a code was sent,
 * TimeCount disables the code button for 60 seconds and shows the seconds left. A successful
 * validation opens AlertPwdActivity with the phone number as the "et_tel" extra and finishes this
 * screen.
 */
package com.garmevia.mobile.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.SendMsgReqBean;
import com.garmevia.mobile.bean.ValidateCodeReqBean;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;

public class ForgetPwdActivity extends BaseActivity {
    LogUtils logUtils;
    private EditText et_tel;
    private EditText et_verify;

    private Button btn_verify;
    private String tel;

    private String verifyStr;
    /**
     * Created once in initView and started only after a successful send; cancelled in onDestroy.
     */
    private TimeCount timeCount;

    /**
     * Called only after registercheck and verifycheck pass, so the phone is non-empty and matches
     * Utils.isPhoneNum, and the code is non-empty.
     */
    private void initDataNext() {
        ValidateCodeReqBean reqBean =new ValidateCodeReqBean();
        reqBean.setPhone(et_tel.getText().toString().trim());
        reqBean.setCode(et_verify.getText().toString().trim());

        NetTask nettask =new NetTask(this);
        nettask.isShowDialog(true);
        nettask.setInqVal(reqBean,"/api/user/validateCode");

        nettask.setCallBack(new NetTask.NetTaskCallback() {
            @Override
            public void onFail(int errorId, String strMsg) {
                ToastUtil.showS(getBaseContext(), strMsg);
            }

            @Override
            public void onTaskFinish(Response res) {
                if (res != null) {

                    if (res.isSuccessful()) {
                        Intent intent = new Intent(ForgetPwdActivity.this,AlertPwdActivity.class);
                        // The key must match what AlertPwdActivity reads with getString("et_tel");
                        // the new password is tied to this phone.
                        intent.putExtra("et_tel",et_tel.getText().toString().trim());

                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from
                        // AlertPwdActivity does not return here.
                        finish();

                    } else {
                        logUtils.d("error==" + res.getError());
                        ToastUtil.showS(ForgetPwdActivity.this, res.getError());
                    }
                }
            }
        });
        nettask.taskStart();
    }
    private void initDataSendMsg() {
        logUtils = LogUtils.getLogger(ForgetPwdActivity.class);

        SendMsgReqBean reqBean = new SendMsgReqBean();
        reqBean.setPhone(et_tel.getText().toString().trim());
        reqBean.setAction(2);
        NetTask netTask = new NetTask(this);
        netTask.setInqVal(reqBean, "/api/user/sendMessage");
        netTask.setCallBack(new NetTask.NetTaskCallback() {
            @Override
            public void onFail(int errorId, String strMsg) {
                ToastUtil.showS(getBaseContext(), strMsg);
            }

            @Override
            public void onTaskFinish(Response res) {
                if (res != null) {
                    if (res.isSuccessful()) {
                        ToastUtil.showS(context, "验证码已发送至您的手机,请注意查收!");
                        // The countdown starts only once the server accepts the request, so a
                        // failed send leaves the button usable for an immediate retry.
                        timeCount.start();
                    } else {
                        logUtils.d("error=="+ res.getError());
                        ToastUtil.showS(ForgetPwdActivity.this, res.getError());
                    }
                }
            }
        });
        netTask.taskStart();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        logUtils = LogUtils.getLogger(ForgetPwdActivity.class);
        et_tel = (EditText)findViewById(R.id.et_tel);
        et_verify = (EditText)findViewById(R.id.et_verify);
        btn_verify=(Button)findViewById(R.id.btn_verify);
        // 60000 ms total with a 1000 ms tick, so onTick runs about once per second and the label
        // counts down in whole seconds.
        timeCount= new TimeCount(60000, 1000);

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(verifycheck()) {
                    initDataSendMsg();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending timer callbacks that would otherwise keep updating btn_verify after the
        // activity is destroyed.
        timeCount.cancel();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mTitleTxt.setText("忘记密码");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_next:
                // && short-circuits, so verifycheck runs only after registercheck succeeds; it
                // repeats the phone checks registercheck has already passed.
                if(registercheck()&&verifycheck()){
                    initDataNext();
                }
                break;
        }
    }


    /**
     * Stores the trimmed phone and code in tel and verifyStr, then checks in order: empty phone,
     * phone rejected by Utils.isPhoneNum, empty code. Only the first failure is shown; whether the
     * code is correct is decided by the server in initDataNext.
     */
    private boolean registercheck(){
        boolean result = false;
        tel = et_tel.getText().toString().trim();
        verifyStr = et_verify.getText().toString().trim();

        if(tel.equals("")) {
            ToastUtil.showS(context,"手机号不能为空");
        }
        else if(!Utils.isPhoneNum(tel)) {
            ToastUtil.showS(context,"手机号错误");
            et_tel.setCursorVisible(true);// 显示光标
        } else {
            et_tel.setError(null); //清除错误提示
            if (verifyStr.equals("")){
                ToastUtil.showS(context,"验证码不能为空");
            }
            else if (!verifyStr.equals(verifyStr)){
                ToastUtil.showS(context,"验证码错误");
            } else{
                et_verify.setError(null);
                result = true;
            }
        }
        return result;
    }
    /**
     * Validates only the phone, so an SMS code can be requested before any code is typed.
     */
    private boolean verifycheck(){
        boolean result = false;
        tel = et_tel.getText().toString().trim();

        if(tel.equals("")) {
            ToastUtil.showS(context,"手机号不能为空");
        }
        else if(!Utils.isPhoneNum(tel)) {
            ToastUtil.showS(context,"手机号错误");
            et_tel.setCursorVisible(true);// 显示光标
        } else {
            et_tel.setError(null); //清除错误提示
            result = true;
        }

        return result;
    }

    /**
     * Drives the code button's lockout: each tick disables it and shows the remaining seconds, and
     * finishing restores the label and makes it clickable.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            btn_verify.setText("获取验证码");
            // Re-enabling here is the only way the button becomes clickable again once a countdown
            // has started.
            btn_verify.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            btn_verify.setClickable(false);
            // Integer division truncates, so 42500 ms left is shown as "42s".
            btn_verify.setText(millisUntilFinished / 1000 + "s");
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
}
