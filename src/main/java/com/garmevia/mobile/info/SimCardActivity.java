/*
 * Collects a SIM number, a real name and an ID card number, keeps the next button disabled until
 * all three fields hold text, then sends the SIM number to the server before moving on to the
 * picture upload screen. One NewWatcher per field adds or removes that field from the shared
 * static counter EdtCheckEntity.checkNum, and the button is enabled only when the counter reaches
 * three. On click, the network check and the ID check run first. A successful reply stores the
 * returned SIM number and status in preferences, opens UploadPicActivity and closes this screen.
 */
package com.garmevia.mobile.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.SimInfoReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.EdtCheckEntity;
import com.garmevia.mobile.util.IDCardUtil;
import com.garmevia.mobile.util.MyTextWatcher;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;

public class SimCardActivity extends BaseActivity {

	private Button btn_next;
	private EditText et_sim_number;
	private EditText et_real_name;
	private EditText et_ID_card;
	/**
	 * Filled by inputCheck from the trimmed field text each time the next button is pressed.
	 */
	String mSimNumber;
	String mRealName; 
	String mIDCard;
	LogUtils logUtils;
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_sim_card);
		initData();
	}
	
	private void initData() {
		et_sim_number = (EditText) findViewById(R.id.et_sim_number);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_ID_card = (EditText) findViewById(R.id.et_ID_card);

	
		btn_next = (Button) findViewById(R.id.btn_next);
		// Stays disabled until the watchers count three non-empty fields.
		btn_next.setEnabled(false);
		btn_next.setOnClickListener(this);
		// The counter is static and so outlives this activity, and all fields start empty here.
		// Resetting it keeps a count left by an earlier instance from enabling the button early.
		EdtCheckEntity.checkNum = 0;
		// Each field needs its own watcher instance because each watcher keeps its own hasText and
		// uncounted flags for that one field.
		et_sim_number.addTextChangedListener(new NewWatcher());
		et_real_name.addTextChangedListener(new NewWatcher());
		et_ID_card.addTextChangedListener(new NewWatcher());
		
		logUtils = LogUtils.getLogger(SimCardActivity.class);
		
	}
	
	/**
	 * Returns false and shows a toast when IDCardUtil rejects the ID number. Name and SIM number
	 * are not validated here; they only had to be non-empty for the button to be enabled.
	 */
	private boolean inputCheck() {
		mSimNumber = et_sim_number.getText().toString().trim();
		mRealName = et_real_name.getText().toString().trim();
		mIDCard = et_ID_card.getText().toString().trim();
		if(!new IDCardUtil().verify(mIDCard)){
			ToastUtil.showS(context, "身份证输入有误，请重新输入");
			return false;
		}
		// Clears any error marker left on the ID field.
		et_ID_card.setError(null);
		return true;

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next:
			// && short-circuits, so inputCheck and the request run only when a network connection
			// is reported.
			if(Utils.isNetworkConnected(this) && inputCheck()){
				initNext();
			}
			break;
		}

	}
	
	/**
	 * Only the SIM number goes into the request bean. The task shows a progress dialog, and the
	 * result arrives through the callback below.
	 */
	private void initNext() {
		SimInfoReqBean bean = new SimInfoReqBean();
		bean.setSimNo(et_sim_number.getText().toString().trim());
		NetTask task = new NetTask(this);
		task.setInqVal(bean, "/api/user/siminfo");
		task.isShowDialog(true);
		task.setCallBack(new NetTask.NetTaskCallback() {
			
			@Override
			public void onTaskFinish(Response res) {
				// A null response is ignored without any message.
				if(res!=null){
					if(res.isSuccessful()){
						String sim_no = res.getString("simNo");
						String status = res.getString("status");
						// Stores the values the server returned, not the typed text.
						PreferenceUtil.setString(SimCardActivity.this, TuHuConfig.PREFE_SIM_NUMBER, sim_no);
						PreferenceUtil.setString(SimCardActivity.this, TuHuConfig.PREFE_STATUS, status);
						Intent intent = new Intent(SimCardActivity.this, UploadPicActivity.class);
						startActivity(intent);
						// Finishing removes this screen, so pressing back from the upload screen
						// does not return here.
						SimCardActivity.this.finish();
					} else {
						logUtils.d("error==" + res.getError());
						ToastUtil.showS(SimCardActivity.this, res.getError());
					}
				}
			}
			
			@Override
			public void onFail(int errorId, String strMsg) {
				ToastUtil.showS(SimCardActivity.this.getBaseContext(), strMsg);
			}
		});
		task.taskStart();
		
	}
	
	// Enables the next button once all three fields contain text
	public class NewWatcher extends MyTextWatcher {  
	    /**
	     * hasText tells whether the field currently has text; uncounted is true while this field's
	     * +1 has not yet been added to the shared counter.
	     */
	    private boolean hasText=false;  
	    private boolean uncounted=true;  
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before, int count) {  
	    	// Example: typing "a" into an empty field sets hasText and, because uncounted is true,
	    	// raises checkNum from 0 to 1 and clears uncounted. Further characters change nothing.
	    	// Deleting back to "" resets both flags and takes the branch below, which lowers the
	    	// counter.
	    	if(s.length()>0)  
	        {  
	            hasText=true;  
	        }  
	        else if(s.length()==0)  
	        {  
	            uncounted=true;  
	            hasText=false;  
	            
	        }  
	        if(hasText)  
	        {  
	        	if(uncounted) {  
	        		EdtCheckEntity.checkNum++;  
	        		uncounted=false;  
	        		// Only the field that brings the count up to exactly three enables the button
	        		// and swaps its background.
	        		if(EdtCheckEntity.checkNum == 3){
	        			btn_next.setEnabled(true);
	        			btn_next.setBackgroundResource(R.drawable.btn_login_register);
	        		}
	        	}  

	        }  
	        else  
	        {  	
	           	// The empty field's contribution is removed, and any count below three disables
	           	// the button again and restores the other background.
	           	EdtCheckEntity.checkNum--; 
	           	if(EdtCheckEntity.checkNum < 3){
        			btn_next.setEnabled(false);
        			btn_next.setBackgroundResource(R.drawable.btn_register);
        		}	
	           	
	        }  
	      
	    }  
	  
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }  
	  
	    @Override  
	    public void afterTextChanged(Editable s) {  
	    }  
	} 
	@Override
	public void initActionBar() {
		super.initActionBar();
		// mTitleTxt comes from BaseActivity, and super.initActionBar runs first.
		mTitleTxt.setText(getResources().getString(R.string.sim_title));
	}
}
