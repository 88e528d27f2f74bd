/*
 * Draws one MyCircleView at half scale inside a 400 by 300 measure, then checks where its
 * background lands and which colour its paint is left with.
 */
package com.garmevia.mobile.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;

import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mileage and traffic circles (MyCircleView) as the car tab and the traffic detail draw them. */
@RunWith(RobolectricTestRunner.class)
public class CircleDrawingTest extends Steps {

	/**
	 * Gives a plain ShapeDrawable a square intrinsic size, so init receives drawables of known
	 * sides.
	 */
	static ShapeDrawable sized(int side) {
		ShapeDrawable d = new ShapeDrawable();
		d.setIntrinsicWidth(side);
		d.setIntrinsicHeight(side);
		return d;
	}

	@Test
	public void aShrunkCircleStaysCentredAndItsLabelIsDrawnInItsColour() {
		MyCircleView view = new MyCircleView(Host.get(), null);
		view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		view.setScale(0.5f);
		view.setString1("12.3KM");
		view.setString1Color(0xffff6600);
		view.init(50, 100, sized(200), sized(180), sized(160));
		// A 200 background at scale 0.5 is 150 wide, centred in 400 by 300: left (400 - 150) / 2 =
		// 125, top (300 - 150) / 2 = 75, right 275, bottom 225.
		assertEquals(new Rect(125, 75, 275, 225), view.mBackGround.getBounds());
		view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		// After drawing, the paint must be left in the label colour set above.
		assertEquals(0xffff6600, view.paint.getColor());
	}
}
