/*
 * Displays a notice from its layout with one button that only closes it; tapping outside also
 * cancels it.
 */
package com.garmevia.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class Dialog_force_quit extends Dialog {
	View.OnClickListener btnClickListener;

	public Dialog_force_quit(Context context) {
		super(context);
	}

	public Dialog_force_quit(Context context, int theme) {
		super(context, theme);
	}

	public Dialog_force_quit(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_force_quit);
		this.setCanceledOnTouchOutside(true);

		TextView btn = findTxt(R.id.infoBtn);
		// Built here rather than taken from callers, so any listener stored in the field
		// beforehand is replaced and the button's only action is to dismiss.
		btnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		};

		btn.setOnClickListener(btnClickListener);
	}

	private TextView findTxt(int id) {
		return (TextView) findViewById(id);
	}

}
