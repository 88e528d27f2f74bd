/*
 * Shows a confirm-style dialog with a message, two buttons and an optional checkbox, all set
 * through setDialogInfo and a click listener before the dialog is created. onCreate inflates the
 * layout and copies each non-null string onto its view, so a null keeps the layout's own text.
 * Both buttons share one caller-supplied listener. The checkbox state is mirrored into the checked
 * field by onCheckedChanged, for the caller to read with isChecked when a button is clicked.
 */
package com.garmevia.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class Dialog_Choose_Info extends Dialog implements CompoundButton.OnCheckedChangeListener {
	String checkTxt, rightBtn, leftBtn, content;
	View.OnClickListener btnClickListener;
	boolean withCheckBox = false, checked = false;

	public Dialog_Choose_Info(Context context) {
		super(context);
	}

	public Dialog_Choose_Info(Context context, int theme) {
		super(context, theme);
	}

	public Dialog_Choose_Info(Context context, int theme,
			View.OnClickListener clickListener) {
		super(context, theme);
		this.btnClickListener = clickListener;
	}

	public Dialog_Choose_Info(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_choose_info);

		this.setCanceledOnTouchOutside(true);
		// Cleared on every creation, so isChecked reports false until the user ticks the box in
		// the view built here.
		checked = false;
		if (content != null)
			findTxt(R.id.content).setText(content);

		CheckBox cb = (CheckBox) findViewById(R.id.select);
		if (checkTxt != null)
			cb.setText(checkTxt);
		// The checkbox listener is attached only when withCheckBox was true, so otherwise isChecked()
		// stays false.
		if(withCheckBox){
			findViewById(R.id.selectArea).setVisibility(View.VISIBLE);
			cb.setOnCheckedChangeListener(this);
		}else
			findViewById(R.id.selectArea).setVisibility(View.GONE);
		
		TextView right = findTxt(R.id.dgRightBtn), left = findTxt(R.id.dgLeftBtn);
		if (leftBtn != null)
			left.setText(leftBtn);
		if (rightBtn != null)
			right.setText(rightBtn);
		// With no listener set, neither button reacts. Both buttons get the same listener, which
		// receives the clicked view and has to tell left from right by it.
		if (btnClickListener != null) {
			left.setOnClickListener(btnClickListener);
			right.setOnClickListener(btnClickListener);
		}
	}

	private TextView findTxt(int id) {
		return (TextView) findViewById(id);
	}

	public void setOnclicklistener(View.OnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	/**
	 * These values are only read in onCreate, so call this before the dialog is first shown. Later
	 * calls do not change views that are already built.
	 */
	public void setDialogInfo(String content, String checkTxt, String left,
			String right, boolean withCheckBox) {
		this.content = content;
		this.checkTxt = checkTxt;
		this.leftBtn = left;
		this.rightBtn = right;
		this.withCheckBox = withCheckBox;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checked = isChecked;
	}

	

}
