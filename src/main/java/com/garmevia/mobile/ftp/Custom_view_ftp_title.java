/*
 * A header bar with four sort tabs and a view-mode button, wired to an Activity_ftp by init after
 * the layout is inflated. Tapping a tab stores its index as the activity's sort_method, highlights
 * the tab and slides the indicator under it, then sorts and saves. Tapping the button flips
 * list_mode between 0 and 1 and refreshes the activity. The indicator's first placement waits for
 * a layout pass, because its margins depend on the measured width.
 */
package com.garmevia.mobile.ftp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class Custom_view_ftp_title extends RelativeLayout implements View.OnClickListener, View.OnLayoutChangeListener
{
	TextView time;
	TextView type;
	TextView name;
	TextView size;
	View img;

	View tabindicate;

	/**
	 * refresh edits these indicator params in place and then reapplies them.
	 */
	RelativeLayout.LayoutParams lp;
	
	View initialTab;
	
	Activity_ftp activity_ftp;

	public Custom_view_ftp_title(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Must run after the children exist, since it looks them up by id. sort_method 0 to 3 picks
	 * the initial tab; any other value leaves initialTab null, so no tab is highlighted.
	 */
	public void init(final Activity_ftp activity_ftp)
	{
		this.activity_ftp =activity_ftp;
		time = (TextView) findViewById(R.id.time);
		type = (TextView) findViewById(R.id.type);
		name = (TextView) findViewById(R.id.name);
		size = (TextView) findViewById(R.id.size);
		img = findViewById(R.id.img);
		tabindicate = findViewById(R.id.tabindicate);

		time.setOnClickListener(this);
		type.setOnClickListener(this);
		name.setOnClickListener(this);
		size.setOnClickListener(this);
		img.setOnClickListener(this);
		
		switch (activity_ftp.sort_method)
		{
		case 0:
			initialTab=time;
			break;
		case 1:
			initialTab=type;
			break;
		case 2:
			initialTab=name;
			break;
		case 3:
			initialTab=size;
			break;
		default:
			break;
		}
		
		addOnLayoutChangeListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// list_mode only toggles between 0 and 1, matching the two adapters' counts.
		if (v == img)
		{
			if (activity_ftp.list_mode == 0)
			{
				activity_ftp.list_mode = 1;
			}
			else
			{
				activity_ftp.list_mode = 0;
			}
			System.out.println(activity_ftp.selectedPosition+"");
			activity_ftp.refresh( );
		}
		else 
		{
			refresh(v,true );
		}
		
	}

	void refresh(View v,boolean save)
	{
		lp = (RelativeLayout.LayoutParams) tabindicate.getLayoutParams();

		// Clears every tab first so at most one ends up selected; if v matches no tab, none is
		// selected and the margins stay unchanged.
		type.setSelected(false);
		name.setSelected(false);
		size.setSelected(false);
		time.setSelected(false);

		if (v == time)
		{
			activity_ftp.sort_method = 0;
			time.setSelected(true);
			lp.leftMargin = 0;
			// The width is cut into fifths and tab k gets left margin W/5*k and right margin
			// W/5*(4-k). The division runs first, so W=1003 gives 200 per fifth and the name tab
			// gets 400 and 400.
			lp.rightMargin = getMeasuredWidth() / 5 * 4;
		}
		else if (v == type)
		{
			activity_ftp.sort_method = 1;
			type.setSelected(true);
			lp.leftMargin = getMeasuredWidth() / 5 * 1;
			lp.rightMargin = getMeasuredWidth() / 5 * 3;
		}
		else if (v == name)
		{
			activity_ftp.sort_method = 2;
			name.setSelected(true);
			lp.leftMargin = getMeasuredWidth() / 5 * 2;
			lp.rightMargin = getMeasuredWidth() / 5 * 2;
		}
		else if (v == size)
		{
			activity_ftp.sort_method = 3;
			size.setSelected(true);
			lp.leftMargin = getMeasuredWidth() / 5 * 3;
			lp.rightMargin = getMeasuredWidth() / 5 * 1;
		}
		tabindicate.setLayoutParams(lp);
		// Sorting runs even when v matched no tab, using the sort_method already set.
		activity_ftp.sort();
		// The first placement from onLayoutChange passes false, so restoring the saved tab does
		// not save it again.
		if (save)
			activity_ftp.save();
	}


	// Place the tab indicator once the view has been measured, then stop listening
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// getMeasuredWidth is 0 before layout, so placing the indicator any earlier would set its
		// margins to 0.
		refresh(initialTab, false);
		v.removeOnLayoutChangeListener(this);
	}

}
