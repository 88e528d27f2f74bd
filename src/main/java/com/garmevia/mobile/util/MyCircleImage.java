/*
 * Draws an image cropped to a circle inside a ring drawable. onLayoutChange reads the measured
 * height and uses it to set a square ring bound, the ring width and the inner circle size. draw
 * uses those fields, so it depends on a layout having happened first.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garmevia.mobile.R;

import java.lang.reflect.Method;

public class MyCircleImage extends ImageView implements View.OnLayoutChangeListener {
    private Path mPath = new Path();
    Drawable out;
    float off;
    float innerWidth;

    public MyCircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Switches the view to a software layer through reflection; if that fails, the error is
        // only printed and the default layer stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {//改用软件绘制层
            try {
                Method setLayerType = getClass().getMethod("setLayerType", Integer.TYPE, Paint.class);
                if (setLayerType != null) {
                    setLayerType.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		addOnLayoutChangeListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring is drawn before the clip is set, so it stays whole, while the image drawn by
        // super.draw is cut to the inner circle.
        out.draw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        // 清除Path
        mPath.reset();
        RectF re = new RectF(off, off, innerWidth + off, innerWidth + off);
        // 设置Path的范围
        mPath.addOval(re, Path.Direction.CCW);
        // 按圆形裁剪
        canvas.clipPath(mPath);
        // 调用父类的draw，实际是调用ImageView的draw函数
        super.draw(canvas);
    }


	@Override
	public void onLayoutChange(View v,
			int left,
			int top,
			int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) { 
		int width = getMeasuredHeight();
		 out = getResources().getDrawable(R.drawable.image_out_bound);
		 out.setBounds(0,0,width,width);
		 
		 // width / 18 is integer division. A height of 180 gives off 10 and innerWidth 160, and a
		 // height of 100 gives off 5.
		 off = width/18;//光圈宽度
		 innerWidth = width - off * 2;//内部图片的宽度
		 
		 System.out.println(width);
		 System.out.println(out);
		 System.out.println(off);
	}
}
