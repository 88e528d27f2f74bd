package com.garmevia.mobile.info;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmevia.mobile.R;

/**
 * Update offer: shows the new version; btn_update and btn_no both go to the listener set before
 * the first show.
 */
public class MyDialog extends Dialog {
	View.OnClickListener btnClickListener;
	String version;

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_dialog);
		((TextView) findViewById(R.id.tv_new_version)).setText(version);
		findViewById(R.id.btn_update).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_no).setOnClickListener(btnClickListener);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setOnclicklistener(View.OnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}
}
