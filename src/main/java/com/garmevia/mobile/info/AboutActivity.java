/*
 * About screen. It shows the app version, opens a web page in WebViewActivity when the website row
 * is tapped, and shows the version in a toast once the header icon has been tapped ten times. Both
 * views send their clicks to onClick, which calls the base class handler first.
 */
package com.garmevia.mobile.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.mycar.WebViewActivity;
import com.garmevia.mobile.util.Utils;

public class AboutActivity extends BaseActivity{ 
	/**
	 * Opened in WebViewActivity when the website row is tapped; the setting garmevia.about points it elsewhere.
	 */
	public final static String URL = System.getProperty("garmevia.about", "http://203.0.113.10:8088/");
	
	@Override
	public void initView(Bundle savedInstanceState)
	{
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_about);
		new Utils();
		String versionName = Utils.getVersion(this);
		tv_version = (TextView) findViewById(R.id.tv_version_code);
		tv_version.setText(versionName);
		
		about_icon = (ImageView)findViewById(R.id.about_icon);
		
		RelativeLayout rl_url = (RelativeLayout) findViewById(R.id.rl_url);//官网链接
		rl_url.setOnClickListener(this);
		
		//关于公司标题栏图片彩蛋，连续点击10下可查看当前客户端版本
		about_icon.setOnClickListener(this);
		
	}

	ImageView about_icon;

	TextView tv_version;
	
	//官网链接启动WebView
	private void openWebView_base(String url,String title) {
		// Passes the address and title as the web_url and web_title extras.
		Intent intent_base = new Intent(this, WebViewActivity.class);
		intent_base.putExtra("web_url", url);
		intent_base.putExtra("web_title",title);
		startActivity(intent_base);
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("关于镭射眼");
	}
	
	/**
	 * This class never resets it, so the toast shows on the tenth tap only. Later taps do nothing
	 * until the activity is created again.
	 */
	private int secret_count;//记录点击彩蛋图片次数
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.about_icon:
			secret_count++;
			if(secret_count==10){
				new Utils();
				String versionName = Utils.getVersion(this);		
				//设置只显示客户端版本
				Toast.makeText(getApplicationContext(), "版本名称：" + versionName, Toast.LENGTH_LONG).show();
			}
		
			break;
			
		case R.id.rl_url:			
			openWebView_base(URL,"关于我们");//调用官网WebView
			break;
		}
	}
}
