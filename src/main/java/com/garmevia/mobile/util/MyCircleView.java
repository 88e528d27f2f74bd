/*
 * Draws a ring gauge: a background drawable fitted into a centred square, an inner and an outer
 * MyClipView ring cut to angles taken from percents, and centred MyFont text. init works out all
 * layout from the measured size, mScale and the drawables' intrinsic sizes, builds the rings and
 * texts, then invalidates. onDraw only paints what init built, from back to front. The setters
 * only store values, so call them before init, and call init after the view has been measured.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class MyCircleView extends View {

	Drawable mBackGround;

	MyClipView mInnerrFore;
	MyClipView mOutterFore;


	float widthx;
	float heightx;

	int pointx1;
	int pointx2;
	int pointy1;
	int pointy2;

	Path p1 = new Path();
	Path p2 = new Path();

	public MyCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	Paint paint = new Paint();
	float tempx;
	float tempy;

	float wBackground;
	float hBackground;

	float wInner;
	float wOutter;

	float rBackground;
	float rInner;
	float rOutter;
	float mScale = 1;
	RectF rectBackground;
	RectF rectInner;
	RectF rectOutter;

	int  innerDegree;
	int  outterDegree;



	float innerMinX;
	float innerMaxX;
	float outterMinX;
	float outterMaxX;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBackGround != null) {
			mBackGround.draw(canvas);
		}
		if (mInnerrFore != null) {
			mInnerrFore.draw(canvas);
		}

		if (mOutterFore != null) {
			mOutterFore.draw(canvas);
		}



		if(valueFont!=null){
			valueFont.draw(canvas);
		}
		if(labelFont!=null){
			labelFont.draw(canvas);
		}
	}



	/**
	 * 需要设置的有: 背景 innerFore outterFore
	 *
	 * @param backGround
	 * @param innerrFore
	 * @param outterFore
	 */
	public void init(int innerPersent, int outterPersent, Drawable backGround, Drawable outterFore, Drawable innerrFore) {


		/*
		 * 比较save变化和最后一次所绘变化, 是否有变, 有变可以重新init一次, 如果没变, 就忽略它
		 */
		if ((percent != innerPersent) || (!TextUtils.equals(lastStr1, valueText))) {

			// The size is read only once. While heightx is 0 (init called before measure) it is
			// read again on the next call, but once it is nonzero a later resize is not picked up.
			if(heightx == 0){
				heightx = getMeasuredHeight();
				widthx = getMeasuredWidth();
			}

			// Only innerPersent and valueText are compared on the next call. A change to outterPersent,
			// the drawables or unitText/labelText alone does not redraw; call resetPercent first to force
			// it.
			percent = innerPersent;
			lastStr1 = valueText;
			mBackGround = backGround;


			mInnerrFore = new MyClipView(getContext(), null);
			mOutterFore = new MyClipView(getContext(), null);

			int xt = 0;
			int yt = 0;
			boolean isW ;
			float temp;
			wBackground = widthx * mScale;
			hBackground = heightx * mScale;

			float scale;

			// Fits the square to the shorter side and centres it with xt and yt. For example,
			// 400x300 with mScale 1 gives a side of 300 and xt 50. With mScale 0.8 the side is
			// 240, xt is (400-240)/2 = 80 and yt is 300*0.2/2 = 30.
			if (wBackground > hBackground) {
				xt = ((int) (widthx - hBackground)) >> 1;
				if (mScale < 1) {
					yt = ((int) (heightx * (1 - mScale))) >> 1;
				}
				wBackground = hBackground;
				isW = true;
				temp = mBackGround.getIntrinsicHeight();
			} else {
				yt = ((int) (heightx - wBackground)) >> 1;
				if (mScale < 1) {
					xt = ((int) (widthx * (1 - mScale))) >> 1;
				}

				hBackground = wBackground;
				isW = false;
				temp = mBackGround.getIntrinsicWidth();
			}

			// The radius is half the side, plus one when the side is not even. For example, 301
			// gives 151.5.
			rBackground = wBackground / 2;
			if (wBackground % 2 != 0) {
				rBackground++;
			}


			// Integer math truncates: 33 percent gives 11880/100 = 118 degrees, and 100 gives 360.
			innerDegree = innerPersent*360/100;
			outterDegree = outterPersent*360/100;


			/*
			 * 所有的变换都是按与背景长宽比例换算的. 因为背景图片的大小不固定, 所以每回 init可能需要重新计算;
			 */
			scale = hBackground / temp;

			// Ring widths use the same factor as the background. For example, a 600-pixel
			// background drawn at 300 gives 0.5, so a 500-pixel ring becomes 250 with radius 125.
			if (isW) {
				wInner = (int) (innerrFore.getIntrinsicWidth() * scale);
				wOutter = (int) (outterFore.getIntrinsicWidth() * scale);
			} else {
				wInner = (int) (innerrFore.getIntrinsicHeight() * scale);
				wOutter = (int) (outterFore.getIntrinsicHeight() * scale);
			}

			rInner = wInner / 2;
			rOutter = wOutter / 2;

			mInnerrFore.init(innerDegree, innerrFore, (int)wInner);
			mOutterFore.init(outterDegree, outterFore, (int)wOutter);

			innerMinX = rBackground - rInner;
			innerMaxX = rBackground + rInner;
			outterMinX = rBackground - rOutter;
			outterMaxX = rBackground + rOutter;
			rectInner = new RectF(innerMinX, innerMinX, innerMaxX, innerMaxX);
			rectOutter = new RectF(rBackground - rOutter, rBackground - rOutter, rBackground + rOutter, rBackground + rOutter);

			backGround.setBounds(xt, yt, (int) wBackground + xt, (int) hBackground + yt);


			mInnerrFore.setBounds((int) innerMinX + xt, (int) innerMinX + yt, (int) innerMaxX + xt, (int) innerMaxX + yt);
			mOutterFore.setBounds((int) outterMinX + xt, (int) outterMinX + yt, (int) outterMaxX + xt, (int) outterMaxX + yt);


			pointx1 = (int) (wBackground * 3 / 10) + xt;
			pointx2 = (int) (wBackground * 7 / 10) + xt;

			pointy1 = pointy2 = ((int) hBackground >> 1) + yt;


			// valueText's box spans 3/8 to 5/8 of the side, with its text centre 9/16 of the way down.
			// For example, a 320 side gives 120..200 and y 180.
			if (valueText != null) {
				int left = (((int) wBackground >> 3) * 3) + xt;
				int right = (((int) wBackground >> 3) * 5) + xt;
				int centerY = (int) (wBackground / 16 * 9 + yt);
				valueFont = new MyFont(left, right, centerY,DensityUtil.sp2px(22));
				// MyFont.init throws FontException for a colour with alpha 0, and the colour
				// fields start at 0. So set the matching colour before init whenever a text is
				// set.
				valueFont.init(valueText, valueColor, paint);
			}

			if (unitText != null) {
				// unitText spans from the middle to 5/8 of the side, on the same line as
				// valueText. For example, a 320 side gives 160..200.
				int left = ((int) wBackground >> 1) + xt;
				int right = (((int) wBackground >> 3) * 5) + xt;
				int centerY = (int) (wBackground / 16 * 9 + yt);
				unitFont = new MyFont(left, right, centerY,DensityUtil.sp2px(22));
				unitFont.init(unitText, unitColor, paint);
			}

			if (labelText != null) {
				int left = (((int) wBackground >> 3) * 3) + xt;
				int right = (((int) wBackground >> 3) * 5) + xt;
				// labelText sits higher, centred 5/12 of the way down. For example, a 320 side
				// gives 133.
				int centerY = (int) (wBackground / 12 * 5 + yt);
				labelFont = new MyFont(left, right, centerY,DensityUtil.sp2px(22));
				labelFont.init(labelText, labelColor, paint);
			}

			pointwidth = (int) wBackground >> 6;

			invalidate();
		}
	}

	MyFont valueFont;
	MyFont unitFont;
	MyFont labelFont;

	/**
	 * percent starts at 0 and lastStr1 starts empty, so a first init with 0 percent and an empty
	 * valueText is skipped. A null valueText does not match the empty string, so that call goes
	 * ahead.
	 */
	public int percent;
	public String lastStr1 = "";

	public void resetPercent() {
		// -100 matches no percent in 0..100, so the next init with such a value rebuilds
		// everything.
		percent = -100;
	}

	public void setScale(float scale) {
		// Values above 1 are clamped to 1. Smaller values shrink the square and add the margin
		// that init computes.
		mScale = scale > 1 ? 1 : scale;
	}

	public void setString1(String string) {
		valueText = string;
	}

	public void setString2(String string) {
		unitText = string;
	}

	public void setString3(String string) {
		labelText = string;
	}

	public void setString1Color(int color) {
		valueColor = color;
	}

	public void setString2Color(int color) {
		unitColor = color;
	}

	public void setString3Color(int color) {
		labelColor = color;

	}

	int valueColor;
	int unitColor;
	int labelColor;
	int valueSize;
	int unitSize;
	int labelSize;

	int valueX;
	int unitX;
	int labelX;

	int valueY;
	int unitY;
	int labelY;
	int pointwidth = 6;
	String valueText;
	String unitText;
	String labelText;
}
