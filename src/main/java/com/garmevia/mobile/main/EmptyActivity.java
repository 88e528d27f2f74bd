package com.garmevia.mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmevia.mobile.async.Activity_async_receive;

/**
 * Target of the "file received" notification, whose intent carries nothing: opens the received
 * files and closes.
 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Activity_async_receive.class));
		finish();
	}
}
