/*
 * Asks for a new name in an edit field, prefilled with the value from setName and headed by the
 * text from setTitle, with confirm and cancel buttons wired to one caller listener. The setters
 * only store fields that onCreate applies, so they must be called before the dialog is created.
 * Touching outside does not cancel the dialog, which leaves the buttons as the way out.
 */
package com.garmevia.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class Dialog_UpdateName extends Dialog {
	Context context;
	View.OnClickListener btnClickListener;
	Button btn_confirm, btn_cancel;
	String new_name, mTitle;
	private TextView title;
	public EditText et_new_name;

	public Dialog_UpdateName(Context context) {
		super(context);
		this.context = context;
	}

	public Dialog_UpdateName(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public Dialog_UpdateName(Context context, int theme,
			View.OnClickListener clickListener) {
		super(context, theme);
		this.btnClickListener = clickListener;
	}

	public Dialog_UpdateName(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_update_name);
		this.setCanceledOnTouchOutside(false);
		et_new_name = (EditText) findViewById(R.id.edit_new_name);
		title = (TextView) findViewById(R.id.title);
		
		if(mTitle != null)
			title.setText(mTitle);
		
		if (new_name != null) {
			et_new_name.setText(new_name);
			// 设置文本选中光标
			Spannable spanText = et_new_name.getText();
			// A collapsed selection at new_name.length() puts the caret after the last character;
			// a four-character name gives position 4.
			Selection.setSelection(spanText, new_name.length());
		}
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		if (btnClickListener != null) {
			btn_confirm.setOnClickListener(btnClickListener);
			btn_cancel.setOnClickListener(btnClickListener);
		}
	}

	public void setOnclicklistener(View.OnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public void setName(String name) {
		this.new_name = name;
	}
	
	/**
	 * A String argument resolves to this overload rather than Dialog's CharSequence one, so the
	 * text goes to the layout's title view, not to the window title.
	 */
	public void setTitle(String title){
		mTitle = title;
	}
}
