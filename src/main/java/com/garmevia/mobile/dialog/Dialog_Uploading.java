/*
 * Uploads two image files taken from UploadPicActivity through QiNiuUtil and shows their combined
 * progress on a bar from 0 to 100. The constructor starts both uploads at once, before the dialog
 * is shown, and hands the same MyHandler to each. MyHandler.update turns the fraction done for one
 * key into bytes for that file, then recomputes the overall percentage against allSize. The cancel
 * button uses whichever listener was set before onCreate.
 */
package com.garmevia.mobile.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.info.UploadPicActivity;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.QiNiuUtil;

import java.io.File;

public class Dialog_Uploading extends Dialog {
	String mPb;
	View.OnClickListener btnClickListener;
	TextView tv_num;
	/**
	 * Bar maximum; percent is computed on the same 0 to 100 scale.
	 */
	public static final int MAX = 100;
	Button btn_cancel;
	ProgressBar pb;
	QiNiuUtil negativeQiniu, positiveQiniu;
	int percent;
	String positiveKey, negativeKey;
	public static String MIME_TYPE_JPG = "image/jpeg";
	long allSize, positiveUploaded, negativeUploaded;
	File positiveFile, negativeFile;
	MyHandler handler;

	@SuppressLint("HandlerLeak")
	public Dialog_Uploading(UploadPicActivity context, int theme) {
		super(context, theme);
		positiveFile = context.positiveFile;
		negativeFile = context.negativeFile;
		handler = new MyHandler();
		// upload computes allSize and both keys before starting either transfer, so the divisor
		// and the keys that update compares against are set before the handler is handed over.
		upload();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		System.out.println("dismiss");
	}

	public Dialog_Uploading(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public class MyHandler extends Handler {
		double p1, p2;

		@Override
		public void handleMessage(Message msg) {
			// Redraws the bar from the outer percent field, since MyHandler declares no percent of
			// its own.
			if (msg.what == 10001) {
				pb.setProgress(percent);
			}
		}

		/**
		 * Here percent is the fraction done for one file, such as 0.5. It shadows the outer int
		 * field, which is why the outer field is written through Dialog_Uploading.this.
		 */
		public void update(String key, double percent) {
			// A key that matches neither file changes no byte counter but still recomputes and
			// redraws the total.
			if (key.equals(positiveKey)) {
				positiveUploaded = (long) (positiveFile.length() * percent);
			} else if (key.equals(negativeKey)) {
				negativeUploaded = (long) (negativeFile.length() * percent);
			}
			System.out.println(positiveUploaded + ", " + positiveKey + ", " + key);
			System.out.println(negativeUploaded + ", " + negativeKey + ", " + key);

			System.out.println(Dialog_Uploading.this.percent);
			// Example: positiveFile is 1000 bytes and negativeFile is 3000, and positiveKey at 0.5
			// gives 500*100/4000 = 12 by integer division. An allSize of zero throws
			// ArithmeticException.
			Dialog_Uploading.this.percent = (int) ((positiveUploaded + negativeUploaded)
					* 100 / allSize);
			pb.setProgress(Dialog_Uploading.this.percent);
		}
	}

	void upload() {
		// Sum of both file sizes in bytes, which update treats as 100%.
		allSize = positiveFile.length() + negativeFile.length();
		// The keys are the registered SIM number's own, so one user's photos never replace another's.
		String simNo = PreferenceUtil.getString(getContext(), TuHuConfig.PREFE_SIM_NUMBER, "12345678");
		// The two keys differ only in the trailing digit, 2 for the positive file and 1 for the
		// negative, which is how update tells the two uploads apart.
		if (positiveKey == null)
			positiveKey = simNo + "2.jpg";
		if (negativeKey == null)
			negativeKey = simNo + "1.jpg";

		// positiveKey/positiveFile goes through positiveQiniu and negativeKey/negativeFile through
		// negativeQiniu. The null checks stop a repeated call from starting duplicate uploads.
		if (positiveQiniu == null) {
			positiveQiniu = new QiNiuUtil();
			positiveQiniu.upload2Qiniu(getContext(), positiveFile.getAbsolutePath(), positiveKey,
					"", MIME_TYPE_JPG, handler);
		}
		if (negativeQiniu == null) {
			negativeQiniu = new QiNiuUtil();
			negativeQiniu.upload2Qiniu(getContext(), negativeFile.getAbsolutePath(), negativeKey, "",
					MIME_TYPE_JPG, handler);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_uploading);
		pb = findPb(R.id.pb_down);
		tv_num = findTxt(R.id.tv_pb);
		btn_cancel = findBtn(R.id.btn_cancel);
		
		if (mPb != null)
			tv_num.setText(mPb);

		if (btnClickListener != null)
			btn_cancel.setOnClickListener(btnClickListener);

		pb.setMax(MAX);
	}

	private TextView findTxt(int id) {
		return (TextView) findViewById(id);
	}

	private Button findBtn(int id) {
		return (Button) findViewById(id);
	}

	private ProgressBar findPb(int id) {
		return (ProgressBar) findViewById(id);
	}

	public void setOnclicklistener(View.OnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}


}
