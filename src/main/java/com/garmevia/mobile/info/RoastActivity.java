/*
 * Collects user feedback: free text of at most 500 characters plus the labels of four reason
 * checkboxes. The checkbox listeners append labels to, and strip them from, one reasons string. On
 * confirm, initData sends the text and reasons as one content string, with the device number, to
 * the feedback API through a NetTask. The confirm button stays disabled until the reply arrives.
 * On success the screen opens ContinueRoastActivity and closes itself. Tapping the background
 * hides the keyboard.
 */
package com.garmevia.mobile.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.FeedbackReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.loginregister.LoginActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

public class RoastActivity extends BaseActivity {
    private EditText et_word;
    private  CheckBox reason1;
    private  CheckBox reason2;
    private  CheckBox reason3;
    private  CheckBox reason4;
    LinearLayout ll_parent;
    private String word="";
    private Button mConfirmBtn = null;
    LogUtils logUtils ;
    /**
     * Checked reason labels joined with no separator, in the order they were checked. For example,
     * checking boxes labelled A then B gives AB.
     */
    private String reasons="";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true only lets the framework show the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = true;
        switch (item.getItemId()) {
            // The action bar home arrow closes the screen. Other items go to BaseActivity.
            case android.R.id.home:
                finish();
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
                break;
        }
        return isHandle;
    }

      /**
    * 判断是否是登陆状态
    * @return true 是已经登录状态
    */
    private boolean checklogin(){

        // An empty or missing auth preference counts as logged out and shows a custom toast offset
        // 50 pixels up from the bottom. Otherwise the check returns true without showing anything.
        String auth = PreferenceUtil.getString(RoastActivity.this, TuHuConfig.PREFE_HEAD_AUTH, null);
        if(auth == null || "".equals(auth) ){
            //没有登陆，提示登陆
            LayoutInflater inflater = LayoutInflater.from(RoastActivity.this);

            View toastRoot = inflater.inflate(R.layout.diy_toast, null);
            TextView message = (TextView) toastRoot.findViewById(R.id.message);
            message.setText("请先登录");
            Toast toast = new Toast(RoastActivity.this);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_roast);
        logUtils = LogUtils.getLogger(LoginActivity.class);

        reason1 = (CheckBox)findViewById(R.id.reason1);
        reason2 = (CheckBox)findViewById(R.id.reason2);
        reason3 = (CheckBox)findViewById(R.id.reason3);
        reason4 = (CheckBox)findViewById(R.id.reason4);
        ll_parent = (LinearLayout)findViewById(R.id.ll_parent);
        ll_parent.setOnClickListener(this);
        mConfirmBtn =  (Button) findViewById(R.id.btn_confirm);

        // Checking a box appends its trimmed label. Unchecking removes every occurrence of that
        // label text from reasons using String.replace. The other three listeners follow the same
        // rule.
        reason1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    reasons += reason1.getText().toString().trim();
                }else{
                    reasons = reasons.replace(reason1.getText().toString().trim(),"");
                }
            }
        });

        reason2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    reasons += reason2.getText().toString().trim();
                }else{
                    reasons = reasons.replace(reason2.getText().toString().trim(), "");
                }
            }
        });

        reason3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    reasons += reason3.getText().toString().trim();
                }else{
                    reasons = reasons.replace(reason3.getText().toString().trim(), "");
                }
            }
        });

        reason4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    reasons += reason4.getText().toString().trim();
                }else{
                    reasons = reasons.replace(reason4.getText().toString().trim(), "");
                }
            }
        });

        et_word = (EditText)findViewById(R.id.et_word);
        //设置editext限制长度
        InputFilter[] filters = {new InputFilter.LengthFilter(500)};
        // The length filter caps the text at 500 characters, and pasted text is cut by the same
        // filter.
        et_word.setFilters(filters);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();

        mTitleTxt.setText(getResources().getString(R.string.roast_title));

    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first, then this method dispatches by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_parent:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Tapping the background layout hides the soft keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_confirm:
                initData();
                break;
            default:
                break;
        }

    }

    private void initData() {
        // Content counts as empty only when both the typed text and reasons are empty. A checked reason
        // on its own is enough to send.
        String content = et_word.getText().toString().trim()+reasons;
        if (content==null||content.length()<1){
            ToastUtil.showS(context,"反馈内容不能为空");
        }else {
            FeedbackReqBean bean = new FeedbackReqBean();
            // The sent text joins typed text and reasons with a comma. Typed text slow with
            // reasons AB is sent as slow,AB, and reasons alone are sent as ,AB.
            bean.setContent(et_word.getText().toString().trim()+","+reasons);
            // The device number from the application goes with each feedback request.
            bean.setDeviceNo(MyApplication.getInstance().getIMEI());

            NetTask task =  new NetTask(RoastActivity.this);
            task.setInqVal(bean, "/api/client/FeedBack");
            task.setCallBack(new NetTask.NetTaskCallback() {

                @Override
                public void onTaskFinish(Response res) {
                    if(res != null){
                        if(res.isSuccessful()){

                            Intent intent = new Intent(RoastActivity.this,ContinueRoastActivity.class);
                            startActivity(intent);
                            // The screen finishes after launching the follow-up screen, so
                            // pressing back there does not return to the filled form.
                            RoastActivity.this.finish();
                            ToastUtil.showS(RoastActivity.this, "吐槽成功");
                        }else{
                            logUtils.d("error=="+res.getError());
                            ToastUtil.showS(RoastActivity.this, res.getError());
                        }

                        // Enabled again after a server error too; on success the activity is
                        // already finishing.
                        mConfirmBtn.setEnabled(true);
                    }
                }

                @Override
                public void onFail(int errorId, String strMsg) {
                    // A network failure enables confirm again without showing a toast.
                    mConfirmBtn.setEnabled(true);
                }
            });
            // Disabled before the task starts, so a second tap cannot send a duplicate while the
            // request is in flight.
            mConfirmBtn.setEnabled(false);
            task.taskStart();
        }


    }
    /**
     * Reads the trimmed text into word and rejects it when blank; otherwise it clears any error
     * mark. Unlike initData, it ignores checked reasons.
     */
    private boolean inputCheck() {
        word = et_word.getText().toString().trim();

        if (word.equals("")) {
            ToastUtil.showS(context, "反馈内容不能为空");
            return false;
        }
        et_word.setError(null);
        return true;
    }
}
