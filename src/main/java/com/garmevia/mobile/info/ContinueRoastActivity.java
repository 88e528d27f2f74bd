/*
 * Screen with two choices: open RoastActivity or close. Either choice finishes this activity, so
 * going back from RoastActivity does not return here.
 */
package com.garmevia.mobile.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.BaseActivity;

public class ContinueRoastActivity extends BaseActivity {
	/**
	 * Logger used only for the back-to-home message.
	 */
	static LogUtils log = LogUtils.getLogger(ContinueRoastActivity.class);

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_continue_roast);
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("吐槽");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_roast://吐槽
				Intent roast = new Intent(ContinueRoastActivity.this,
						RoastActivity.class);
				startActivity(roast);
				finish();
				break;
			case R.id.btn_backToHome:
				log.d("继续吐槽destroyed()");
				finish();
				break;
		}
	}

}
