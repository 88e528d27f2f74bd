/*
 * Places one line of text centred in the span from left to right. It shrinks or grows the font so
 * the text's width fits maxWidth * mScale, and draws it with the stored colour. Call init before
 * draw: draw throws until text is set. draw resets the Paint's size and colour on each call,
 * because the Paint may be shared.
 */
package com.garmevia.mobile.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MyFont {

	/**
	 * 显示在组件中间, 居中, 水平方向组件的可视宽度
	 */
	int maxWidth;
	/**
	 * 左侧偏移量, 就是在SOV布局中, 显示组件左上角X轴起始点
	 */
	int left;
	/**
	 * 组件左侧偏移量可以接收的最大的右上角的X
	 */
	int right;

	/**
	 * 居中Y
	 */
	int centerY;
	/**
	 * 居中X
	 */
	int centerX;

	/**
	 * 缩放因子
	 */
	 float mScale;

	/**
	 * 默认字体大小
	 */
	float default_fontsize;

	/**
	 * 当前字体大小
	 */
	float current_fontsize;

	/**
	 * 实际显示的坐标X
	 */
	int x;

	/**
	 * 实际显示的显示Y
	 */
	int y;

	Paint paint;

	String text;
	
	int mColor;

	public MyFont(int mleft, int mright, int mcenterY, float default_fontsize) {
		this(mleft, mright, mcenterY, default_fontsize,1);
	}

	/**
	 * This overload drops the fraction of right.
	 */
	public MyFont(int left, float right, int mcenterY, float default_fontsize) {
		this(left, (int) right, mcenterY, default_fontsize,1);
	}

	public MyFont(int mleft, int mright, int mcenterY, float default_fontsize, float mScale) {
		left = mleft;
		right = mright;
		this.default_fontsize = default_fontsize;
		this.mScale = mScale;
		
		maxWidth = right - left;
		if(maxWidth < 0){
			throw new FontException("组建的宽度小于0, 请检查后重试");
		}

		centerX = (maxWidth >> 1) + left;
		centerY = mcenterY;
	}
	

	/**
	 * 
	 * @param text
	 *            要显示的内容
	 */
	public void init(String text, int color, Paint paint) {
		
		mColor = color;
		
		if(paint == null){
			throw new FontException("没有指定paint, paint为空");
		}
		
		if(text == null){
			throw new FontException("没有指定context, 将要显示的内容不可以为空为空");
		}

		// The arithmetic shift keeps only the alpha byte, sign-extended, so only a fully
		// transparent colour gives 0. A colour of 0x80000000 gives a negative, nonzero result.
		if (color >> 24 == 0) {
			throw new FontException("颜色为全透明, 如果为全透明, 该组件没有使用意义");
		}
		this.paint = paint;

		this.text = text;

		paint.setTextSize(default_fontsize);
		int tempWidth = (int) paint.measureText(text);
		// For example, maxWidth 80 and mScale 1, with text measuring 120 at size 60, gives 0.67
		// and a size of 40. Below 0.6 the size is held at 60% of the default, and the text may
		// then be wider than the span.
		double scale = maxWidth * mScale / tempWidth;

		// 等比例缩放时, 有以下几种情况; 如果缩放比例小于1, 可能造成模糊不清, 所以(界定为大于等于0.6), 如果大于1, 则可以直接使用;

		if (scale < 1) {
			if (scale < 0.6) {
				scale = 0.6;
			}
			current_fontsize = (int) (default_fontsize * scale);
		}

		else if (scale > 1) {
			current_fontsize = (int) (default_fontsize * scale);
		}

		else {
			current_fontsize = default_fontsize;
		}

		paint.setTextSize(current_fontsize);
		// 重新计算新的字符串长度
		tempWidth = (int) paint.measureText(text);
		x = centerX - (tempWidth >> 1);
		// y is the baseline, half the font size below centerY.
		y = (int) (centerY + current_fontsize * 0.5);
	}

	public void draw(Canvas canvas) {
		if(text == null){
			throw new MyFont.FontException("没有指定要输出的内容");
		}else{
			paint.setTextSize(current_fontsize);
			paint.setColor(mColor);
			canvas.drawText(text, x, y, paint);
		}
		
	}

	public static class FontException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public FontException() {
			super("发生异常, 由于MyFont组件");
		}

		public FontException(String string) {
			super(string);
		}

	}
}
