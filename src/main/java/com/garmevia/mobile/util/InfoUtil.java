/*
 * Builds and controls one loading dialog per instance. createProgressDialog, or showInfo, which
 * also shows it, replaces any earlier dialog with a new one holding a spinning image and a
 * message. getInstance returns a fresh instance on each call, so only calls on the same instance
 * share a dialog. setInfoText changes the message while the view exists, and disMiss closes the
 * dialog and drops both references.
 */
package com.garmevia.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class InfoUtil {
	Context mContext;
	LayoutInflater inflater;
	// 进度对话框
	View mview;
	Dialog mPDialog;

	private InfoUtil(Context ctx) {
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
	}
	public static InfoUtil getInstance(Context ctx){
		return new InfoUtil(ctx);
	}
	public void showInfo(String msg){
		createProgressDialog(msg).show();
	}
	public void disMiss(){
		if(mPDialog!=null && mPDialog.isShowing()){
			mPDialog.dismiss();
		}
		mPDialog=null;
		mview=null;
	}
	public void setInfoText(String text){
		if(text!=null && mview!=null){
			TextView content = (TextView) mview.findViewById(R.id.content);
			content.setText(text);
			
		}
	}
	
	 /**
		 * 创建进度对话框
		 * 
		 * @return
		 */
		public Dialog createProgressDialog(String text) {
			// Closing the previous dialog first keeps an instance from holding two dialogs at
			// once. A null text hides the message view.
			disMiss();
			 mPDialog = new Dialog(mContext, R.style.loading_dialog);
			Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.progress_dialog);

			mview = inflater.inflate(R.layout.progress_dialog, null);
			ImageView iv = (ImageView) mview.findViewById(R.id.image);
			iv.startAnimation(animation);
			TextView content = (TextView) mview.findViewById(R.id.content);
			if(text==null){
				content.setVisibility(View.GONE);
			}else{
				content.setText(text);
			}
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mview.setLayoutParams(param);
			mPDialog.setContentView(mview);
			mPDialog.setCanceledOnTouchOutside(true);
			return mPDialog;
		}

}
