package com.garmevia.mobile.mycar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.config.TuHuConfig;

/**
 * Web page screen: the title from the extra web_title, the page from web_url; Btn_fanhui closes it.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.NewsTitle)).setText(getIntent().getStringExtra(TuHuConfig.WEBVIEW_TITLE));
		findViewById(R.id.Btn_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		// Links and redirects stay in this WebView.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra(TuHuConfig.WEBVIEW_URL));
	}
}
