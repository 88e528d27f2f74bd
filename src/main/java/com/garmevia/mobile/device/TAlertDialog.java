/*
 * A Dialog built on the alert_dialog layout with a title, a content text and two buttons. Text and
 * flags set before showing are kept in fields and applied in onCreate. setTitle and setContent
 * write straight to the views, so they work only after onCreate has run. Both buttons share one
 * click listener.
 */
package com.garmevia.mobile.device;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class TAlertDialog extends Dialog {

	public TAlertDialog(Context context) {
		super(context);
	}

	public TAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public TAlertDialog(Context context, int theme, View.OnClickListener clickListener) {
		super(context, theme);
		btnClickListener = clickListener;
	}

	public TAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * These stay null until onCreate inflates the layout.
	 */
	TextView title, content, rightBtn, leftBtn;
	boolean isShowTitle = true;
	String contTxt = null;
	String leftTxt = null;
	String rightTxt = null;
	View.OnClickListener btnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		// Only the buttons or the back key can close the dialog, not a touch outside it.
		setCanceledOnTouchOutside(false);

		title = (TextView) findViewById(R.id.dialogTitle);
		content = (TextView) findViewById(R.id.dialogContent);
		rightBtn = (TextView) findViewById(R.id.dgRightBtn);
		leftBtn = (TextView) findViewById(R.id.dgLeftBtn);

		if (contTxt != null) {
			content.setText(contTxt);
		}

		// Hiding the title also turns the left button's text red.
		if (!isShowTitle) {
			title.setVisibility(View.GONE);
			leftBtn.setTextColor(Color.RED);
		}

		if (leftTxt != null) {
			leftBtn.setText(leftTxt);
		}

		if (rightTxt != null) {
			rightBtn.setText(rightTxt);
		}

		// One listener serves both buttons; it must tell them apart by the View it receives.
		if (btnClickListener != null) {
			leftBtn.setOnClickListener(btnClickListener);
			rightBtn.setOnClickListener(btnClickListener);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (title == null) {
			title = "";
		}
		// Writes straight to the view, so calling this before onCreate has no view to write to.
		this.title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		String txt = getContext().getResources().getString(titleId);
		this.setTitle(txt);
	}

	/**
	 * Only stored; the labels are applied in onCreate, so calls after creation do not change them.
	 */
	public void setTxtAll(String left, String right) {
		leftTxt = left;
		rightTxt = right;
	}

	public void setContent(String content) {
		if (content == null) {
			content = "";
		}
		this.content.setText(content);
	}

	public void setOnBtnClickListener(View.OnClickListener btnClickListener) {
		// A null listener is ignored. Once the views exist it is attached at once; otherwise
		// onCreate attaches it.
		if (btnClickListener != null) {
			this.btnClickListener = btnClickListener;
			if (leftBtn != null) {
				leftBtn.setOnClickListener(this.btnClickListener);
				rightBtn.setOnClickListener(this.btnClickListener);
			}
		}
	}

	public void hideTitle() {
		isShowTitle = false;
	}

	/**
	 * Unlike setContent, this only stores the text for onCreate to apply.
	 */
	public void setContentText(String txt) {
		contTxt = txt;
	}
}
