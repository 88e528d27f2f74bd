/*
 * Base screen that registers each activity with the application object on create and unregisters
 * it on destroy, forwards resume and pause to JPush, and wires a shared title bar. onCreate sets
 * context and mApp, calls initView so the subclass can set its layout, and only then calls
 * initActionBar, so the layout must already be in place by then.
 */
package com.garmevia.mobile.gps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garmevia.mobile.R;
import com.garmevia.mobile.main.MyApplication;

public class BaseActivity extends Activity implements View.OnClickListener {
	
	/**
	 * 获取上下文
	 */
	protected Context context;
	protected MyApplication mApp;
	
	/**标题*/
	protected TextView mTitleTxt;
	/**左侧按钮*/
	protected ImageButton mLeftBtn;

	protected View actionBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mApp = (MyApplication) getApplication();
		mApp.addActivity(this);
		initView(savedInstanceState);
		//初始化ActionBar
		initActionBar();
		
	}
	/**
	 * Needs a view with id head in the current layout; subclasses that set the title text must
	 * call this first, since mTitleTxt is assigned here.
	 */
	public void initActionBar() {
		actionBar = findViewById(R.id.head);
		mLeftBtn = (ImageButton) actionBar.findViewById(R.id.leftBtn);
		mTitleTxt = ( TextView) actionBar.findViewById(R.id.centerTxt);
		mLeftBtn.setOnClickListener(this);
	}

	
	/**
	 * 初始化组件
	 */
	public void initView(Bundle savedInstanceState) {
		
	}

	/**
	 * Only the left button of the title bar is handled; it acts like the system back key.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.leftBtn){
			onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.removeActivity(this);
	}
	
}
