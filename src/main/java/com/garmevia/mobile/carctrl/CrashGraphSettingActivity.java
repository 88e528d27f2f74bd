/*
 * Screen for the crash photograph setting: it shows a radio group, preselects the second option,
 * and shows the same toast whenever the user changes the selection.
 */
package com.garmevia.mobile.carctrl;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.util.ToastUtil;

/**
 * 碰撞拍照设置
 */

public class CrashGraphSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    RadioGroup radioGroup;
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_crash_photograph);
        radioGroup = (RadioGroup) this.findViewById(R.id.group);
        initData();
        // The default is checked before the listener is attached, so setting it does not fire
        // onCheckedChanged or show the toast.
        radioGroup.check(R.id.radio_btn2);
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void initData() {

    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mTitleTxt.setText(R.string.crash_photograph_title);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The switch has only a default branch, so every checked id shows the same toast.
        switch (checkedId){
            default:
                ToastUtil.showS(this, "设置碰撞等级");
                break ;
        }
    }
}
