/*
 * Circular progress view that draws a state icon (inBit) and a ring arc (toDraw) on top of each
 * other at the view's origin. Every layout change runs init, which decodes the bitmaps and works
 * out scale from the measured size. It then calls setSate again, which picks the icon and, once
 * scale is set, scales both bitmaps, clips the ring to an angle from percent and mirrors it.
 * Before the first layout scale is 0, so setSate only stores the unscaled icon and toDraw stays
 * null.
 */
package com.garmevia.mobile.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.util.ImageUtil;

public class Circle_view_percent extends View  implements android.view.View.OnLayoutChangeListener {



	/**
	 * Last percent given, which init applies again after a layout change.
	 */
	int percent = 100 ;
	Bitmap percentBit ;//百分率 图片 ;
	Bitmap inBit ;// 小圆圈图片
	Paint p ;
	int status = 0 ;
	int color ;
	int right ;

	//大图
	int outHeight ;
	int outWidth ;
	//小图
	int inHeight ;
	int inWidth ;
	/**
	 * Zero until init runs. setSate uses this to skip scaling and clipping before layout.
	 */
	float scale ;
	int inX ;
	int inY ;

	public static  enum  Download {
		start ,
		stop ,
		downloading ;

	}

	Download down = Download.downloading ;

	Bitmap toDraw ;

	int width ;
	int height ;
	
	
	public Circle_view_percent(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets init run after layout, once the measured size is known.
		addOnLayoutChangeListener(this);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(inBit != null ){
			canvas.drawBitmap(inBit, 0, 0, p );
		}

		if(toDraw != null ){
			canvas.drawBitmap(toDraw, 0, 0, p);
		}


	}

	//布局变化后被调用
	public void init(){
		percentBit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_percent );
		outWidth = percentBit.getWidth();
		outHeight = percentBit.getHeight();


		inBit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_downloading );
		inWidth = inBit.getWidth()  ;
		inHeight = inBit.getHeight() ;


		height = getMeasuredHeight();
		width = getMeasuredWidth();
		if(height > width){
			// Fits the ring's height to the shorter side. Example: measured 60 wide by 80 high
			// with a 120 px ring gives scale 60 / 120 = 0.5.
			scale = width/(float)outHeight ;
		}else {
			scale = height/(float)outHeight ;
		}

		outHeight = (int)(outHeight*scale);
		outWidth = (int)(outWidth*scale);

		inHeight = (int)(inHeight*scale);
		inWidth = (int)(inWidth*scale);


		inX =  outWidth -inWidth;
		inY =  outHeight - inHeight ;

		// Applies the stored state and percent again at the new scale.
		setSate(down, percent);
	}



	/**
	 * 缩放Bitmap
	 *
	 * @param bitmap 源图片
	 * @param scale  缩放比例
	 * @return 缩放后的Bitmap
	 */
	public static Bitmap zoom(Bitmap bitmap, float scale ) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}




	// 图片左右颠倒
	public static  Bitmap mirrorBitmap(Bitmap original) {
		Bitmap bmpMirror = null;
		if (original != null) {

			Matrix matrix = new Matrix();
			// Scaling x by -1 flips the image, and shifting by the width moves it back into view.
			// The original is recycled afterwards, so callers must use only the returned bitmap.
			matrix.setScale(-1, 1);
			matrix.postTranslate(original.getWidth(), 0);
			bmpMirror = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

			if (original != null) {
				original.recycle();
			}

		}


		return bmpMirror;

	}
	

	/****
	 * 
	 * @param state
	 *            下载状态
	 * @param percent
	 *            进度条百分比
	 */
	public void setSate(Download state, int percent) {
		if (state == Download.downloading) {
			inBit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_downloading);
		}else if(state == Download.start){
			inBit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_start);
		}else if(state == Download.stop){
			inBit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_stop);
		}
		down = state ;
		this.percent = percent ;		
		if(scale > 0 ) {
			// Each call decodes and scales new bitmaps, so both are rebuilt on every state or
			// percent change.
			inBit = zoom(inBit,scale);//必须先缩放再剪切
			toDraw = zoom(percentBit, scale);
			// Maps percent onto 0 to 359 degrees: 70 gives 251, and 100 gives 359. The scaled copy
			// is passed to clipArc, whose return value is not used.
			int angle = (int) (((float) percent / 100) * 359);
			ImageUtil.clipArc(toDraw, angle);
			toDraw = mirrorBitmap(toDraw);
		}
		invalidate();
	}


	/**
	 * Runs on every layout change, so all bitmaps are decoded again each time.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		init();
	}
}
