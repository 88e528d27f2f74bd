/*
 * A BitmapDrawable that holds a square bitmap of another drawable, passed through
 * ImageUtil.clipArc with an angle. It draws that bitmap mirrored left to right at its bounds'
 * top-left. Nothing extra is drawn until init gets a positive width.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 剪切图片
 * 
 */
public class MyClipView extends BitmapDrawable {

	Paint paint = new Paint();
	Bitmap temp;
	Canvas canvas;
	int width;
	int t;
	int angle; // 覆盖的角度, 最大为360度
	int backColor = 0;

	public MyClipView(Context context, AttributeSet attrs) {
		super(context.getResources());
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (temp != null) {
			canvas.save();
			canvas.translate(getBounds().left, getBounds().top);
			Matrix mtx = canvas.getMatrix();
			// setScale replaces the copied matrix, so the flip applies after the translate: a
			// pixel at x lands at width - x.
			mtx.setScale(-1, 1);
			mtx.postTranslate(temp.getWidth(), 0);
			canvas.drawBitmap(temp, mtx, null);
			canvas.restore();
		}

	}

	public void init(int angle, Drawable drawable, int width) {

		// A width of 0 or less leaves any earlier bitmap in place.
		if (width > 0) {

			this.width = width;
			temp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(temp);

			drawable.setBounds(0, 0, width, width);
			drawable.draw(canvas);

			this.angle = angle;
			ImageUtil.clipArc(temp, angle);
		}
	}

	public void setBackgroundColor(int backColor) {
		this.backColor = backColor;
	}

}
