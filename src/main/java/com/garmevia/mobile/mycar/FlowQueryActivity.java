/*
 * Activity that sets its title text in the action bar and shows the activity_flow_query layout on
 * top of BaseActivity's setup.
 */
package com.garmevia.mobile.mycar;

import android.os.Bundle;

import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.BaseActivity;

public class FlowQueryActivity extends BaseActivity {

	@Override
	public void initActionBar() {
		super.initActionBar();
		
		mTitleTxt.setText("流量查询");
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		
		setContentView(R.layout.activity_flow_query);
	}
	
	
}
