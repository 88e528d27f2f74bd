/*
 * Horizontal progress bar that fills a rectangle from the left edge to `right` pixels across the
 * full height. setColor creates the Paint and setPercent turns a percent into a pixel width, so
 * setColor must be called before the first draw.
 */
package com.garmevia.mobile.async;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Custom_view_percent extends View {

	
	int color ;
	int right ;
	Paint p ;
	
	
	public Custom_view_percent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// p is null until setColor runs.
		canvas.drawRect(0,  0, right, getHeight(), p);


	}
	

	
	public void setColor(int color){
		this.color  = color ;
		invalidate();
		
		if(p == null){
			p=  new Paint();
		}
		
		// 未指定透明度时按不透明处理
		int alpha = (color>>24)&0xff ;
		if(alpha == 0){
			color = color | 0xff000000 ;
		}
		
		p.setColor(color);
	}
	
	int percent ;
	public void setPercent(int percent){
		this.percent = percent ;
		// Uses the current width: 200 px at 45 gives 90 px. Before layout the width is 0, so right
		// stays 0.
		right = (getWidth()*percent)/100 ;
		invalidate();
	}
}
