/*
 * A LinearLayout that shows the device connection state with an image and two texts: Wi-Fi off,
 * connecting, or failed. Tapping the image either opens the system Wi-Fi picker or starts an FTP
 * connect request. init() must run after inflation to bind the child views and the owning
 * Fragment_device. onClick then reads that fragment's current isOpen and isRun flags rather than
 * the values passed to init.
 */
package com.garmevia.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.util.Loger;

public class View_device_connect extends LinearLayout implements View.OnClickListener{
	
	ImageView img;
	TextView device_status,device_errormsg;
	/**
	 * Set in init; onClick reads its flags at click time.
	 */
	Fragment_device fragment_device;

	public View_device_connect(Context context,AttributeSet attrs) {
		super(context,attrs);
		FTPContext.getInstances(context);
	}

	/**
	 * Call after inflation so the child views exist. Each call adds fragment as an FTP listener again.
	 */
	public void init(Fragment_device fragment,boolean isOpen,boolean isRun){
		img = (ImageView) findViewById(R.id.img);
		device_status = (TextView) findViewById(R.id.device_status);
		device_errormsg = (TextView) findViewById(R.id.device_errormsg);
		img.setOnClickListener(this);
		fragment_device = fragment;
		// Three states: Wi-Fi off shows the open-Wi-Fi image; when Wi-Fi is on, isRun picks
		// "connecting" or "failed", and both share one image and error text.
		if(!isOpen){
			img.setImageResource(R.drawable.device_toopen_wifi);
			device_status.setText(R.string.device_connect_toconnect);
			device_errormsg.setText(R.string.device_connect_error_connect_command);
		}else{
			img.setImageResource(R.drawable.device_send_request);
			device_errormsg.setText(R.string.device_connect_error_connect_faild);
			if(isRun){
				device_status.setText(R.string.device_connect_connecting);
			}else {
				device_status.setText(R.string.device_connect_faild);
			}
		}
		FTPContext.addListener(fragment);
	}
	
	@Override
	public void onClick(View v) {
		// img only gets this listener in init, so fragment_device is already set whenever this
		// runs.
		if(v==img){
			Loger.d("connect onclick");
			if(!fragment_device.isOpen){
				//未打开wifi
				Loger.d("connect onclick not open wifi");
				// Opens the Wi-Fi picker with extras that ask for a button bar and custom
				// next/back labels, and for advancing once connected.
				Intent intent = new Intent();   
		        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");  
		        intent.putExtra("extra_prefs_show_button_bar", true);  
		        intent.putExtra("extra_prefs_set_next_text", "完成");
		        intent.putExtra("extra_prefs_set_back_text", "返回");
		        intent.putExtra("wifi_enable_next_on_connect", true); 
		        getContext().startActivity(intent);  
			}else{
				// While a connect is in progress a tap only logs, so no second request is sent.
				if(fragment_device.isRun){
					Loger.d("connect onclick isrun");
				}else{
					Loger.d("connect onclick torun");
					FTPContext.executeConnectRequest();
				}
			}
		}
	}

}
