package com.garmevia.mobile.mycar;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmevia.mobile.R;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;

/**
 * Web page screen with the common header: the title from the extra web_title, the page from web_url.
 */
public class WebViewActivity2 extends BaseActivity {

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		WebView webview = (WebView) findViewById(R.id.webview);
		// Links and redirects stay in this WebView.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra(TuHuConfig.WEBVIEW_URL));
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText(getIntent().getStringExtra(TuHuConfig.WEBVIEW_TITLE));
	}
}
