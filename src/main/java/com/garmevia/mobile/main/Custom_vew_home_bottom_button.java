package com.garmevia.mobile.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.mobile.R;

/**
 * Bottom tab button of MainActivity: the icon (img) over the label (txt) of custom_view_main_button,
 * both taken from the home_button attributes. setSelected reaches the icon and the label, so their
 * state lists show the selected tab.
 */
public class Custom_vew_home_bottom_button extends FrameLayout {

	public Custom_vew_home_bottom_button(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_view_main_button, this);
		ImageView img = (ImageView) findViewById(R.id.img);
		TextView txt = (TextView) findViewById(R.id.txt);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.home_button);
		img.setImageDrawable(a.getDrawable(R.styleable.home_button_img));
		txt.setTextColor(a.getColorStateList(R.styleable.home_button_txtColor));
		txt.setText(a.getString(R.styleable.home_button_txt));
		a.recycle();
	}
}
