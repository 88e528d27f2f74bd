/*
 * Makes a pie shape in a bitmap by setting the pixels outside a sector to transparent, and saves
 * an ImageView's bitmap as a JPEG on external storage. clipArc folds the angle into 0-360 and
 * picks one of eight 45-degree bands. Each band clears whole quadrants with plain loops, then
 * clears the rest of the cut row by row using a tangent. Only the top-left square of one diameter
 * is written, so in a non-square bitmap the pixels beyond it are left unchanged.
 */
package com.garmevia.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
	
	/**
	 * 按角度裁剪bitmap为扇形，被裁掉的像素置为透明
	 * @param bitmap
	 * @param angle 角度范围为0 - 360度
	 */
	public static boolean clipArc(Bitmap bitmap, int angle) {
		// The bitmap must be mutable, since setPixel throws on an immutable one. Every path
		// returns true.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The radius is half the shorter side, so a 300x200 bitmap gives radius 100 and diameter
		// 200.
		int radius = width > height ? (height >> 1) : (width >> 1);
		int diameter = radius << 1;
		// Negative angles are shifted up by 360, and whole multiples of 360 become 0 only for 0
		// itself. So -90 becomes 270, 720 becomes 360, and -360 also becomes 360 because -360 /
		// 360 is -1.
		int a = angle % 360;
		if (a != 0) {
			while (a < 0) {
				a += 360;
			}
		} else {
			if (angle / 360 == 0) {
				a = 0;
			} else {
				a = 360;
			}
		}
		// 小于等45度
		if (a <= 45) {
			// Each top row is cleared from the center column out to radius + (radius - row) *
			// tan(a). With radius 100 and a = 45, row 0 clears columns 100-199 and row 99 clears
			// only column 100; a = 0 clears nothing.
			double k = Math.tan(Math.toRadians(a));
			int diff = radius + (int) (radius * k);
			for (int i = 0; i < radius; i++) {
				// x,y转y,x
				int n = radius + (int) ((radius - i) * k);
				for (int j = radius; j < n; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等于90度
		if (a <= 90) {
			// 第一象限边界值
			int initX = radius << 1;
			// Rows above initY lose the whole top-right quadrant, then the slanted loop finishes
			// the rows down to the center. At a = 90, initY equals radius, so the full quadrant
			// goes and the second loop is empty.
			int initY = radius - (int) (radius / Math.tan(Math.toRadians(a)));
			// 填充上半部分
			for (int i = 0; i < initY; i++) {
				for (int j = radius; j < initX; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			double k = Math.tan(Math.toRadians(a));
			// 填充右上角未填充部分
			for (int i = initY; i < radius; i++) {
				// x,y转y,x
				int n = radius + (int) ((radius - i) * k);
				for (int j = radius; j < n; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等135度
		if (a <= 135) {
			// 第一象限与第二象限边界值
			int initX = radius << 1;
			int initY = radius + (int) (radius / Math.tan(Math.toRadians(180 - a)));
			int k1, k2, k3, k4, k5, k6;
			k1 = 0; k2 = radius; k3 = k2; k4 = initX; k5 = k2; k6 = initX;
			// 填充右上部分
			for (int i = k1; i < k2; i++) {
				for (int j = k3; j < k4; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充右下未填充部分
			double k = Math.tan(Math.toRadians(180 - a));
			// After the top-right quadrant is cleared, each lower row clears from initX - (initY -
			// row) * tan(180 - a) to the right edge. The cut is widest near the center row, and
			// rows from initY down clear nothing.
			for (int i = k5; i < k6; i++) {
				int diff = initX - (int) ((initY - i) * k);
				for (int j = diff; j < initX; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等于180度
		if (a <= 180) {
			// 第一象限与第二象限边界值
			int initX = (int) (radius * Math.tan(Math.toRadians(180 - a))) + radius;
			int initY = radius << 1;
			int k1, k2, k3, k4, k5, k6;
			k1 = 0; k2 = radius; k3 = k2; k4 = initY; k5 = k2; k6 = initY;
			// 填充右上部分
			for (int i = k1; i < k2; i++) {
				for (int j = k3; j < k4; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充右下未填充部分
			double k = Math.tan(Math.toRadians(180 - a));
			// At a = 180 the tangent is 0 and diff stays at radius, so the whole bottom-right
			// quadrant is cleared.
			for (int i = k5; i < k6; i++) {
				int diff = radius + (int) ((i - radius) * k);
				for (int j = diff; j < initY; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等于225度
		if (a <= 225) {
			// 第三象限与第二象限边界值
			int initX = radius - (int) (radius * Math.tan(Math.toRadians(a - 180)));
			int initY = radius << 1;
			int k1, k2, k3, k4, k5, k6;
			k1 = 0; k2 = initY; k3 = radius; k4 = initY; k5 = radius; k6 = initY;
			// 填充右部部分
			for (int i = k1; i < k2; i++) {
				for (int j = k3; j < k4; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充左下未填充部分
			double k = Math.tan(Math.toRadians(180 - a));
			// Here tan(180 - a) is negative, so diff moves left as the row goes down. With radius
			// 100 and a = 225, row 150 clears columns 50-99.
			for (int i = k5; i < k6; i++) {
				int diff = radius + (int) ((i - radius) * k);
				for (int j = diff; j < radius; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等于270度
		if (a <= 270) {
			// 第三象限与第四象限边界值
			int initX = (int) (radius / Math.tan(Math.toRadians(a + 180))) + radius;
			int initY = radius << 1;
			int k1, k2, k3, k4, k5, k6;
			k1 = 0; k2 = initY; k3 = radius; k4 = initY; k5 = radius; k6 = initY;
			// 填充右部部分
			for (int i = k1; i < k2; i++) {
				for (int j = k3; j < k4; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充左下未填充部分
			double k = Math.tan(Math.toRadians(a - 180));
			for (int i = k5; i < k6; i++) {
				int diff = radius - (int) ((i - radius) * k);
				// A steep tangent can push diff below 0, so it is clamped to keep the column index
				// valid. With radius 100 and a = 240, row 150 gives 14, but row 160 gives -3,
				// which is clamped to 0.
				if (diff < 0) {
					diff = 0;
				}
				for (int j = diff; j < radius; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等于315度
		if (a <= 315) {
			// 第四象限与第一象限边界值
			int initX = radius;
			int initY = radius - (int) (radius / Math.tan(Math.toRadians(360 - a)));
			int k1, k2, k3, k4, k5, k6, k7, k8;
			k1 = 0; k2 = diameter; k3 = radius; k4 = diameter; k5 = radius; k6 = diameter; k7 = 0; k8 = initX;
			// 填充右半部分
			for (int i = k1; i < k2; i++) {
				for (int j = k3; j < k4; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充左下部分
			for (int i = k5; i < k6; i++) {
				for (int j = k7; j < k8; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充左上未填充部分
			double k = Math.tan(Math.toRadians(360 - a));
			// The right half and the bottom-left quadrant are already clear. With radius 100 and a
			// = 300, initY is 43; row 43 clears columns 0-1 and row 99 clears columns 0-98.
			for (int i = initY; i < radius; i++) {
				int diff = radius - (int) ((radius - i) * k);
				if (diff < 0) {
					diff = 0;
				}
				for (int j = 0; j < diff; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		// 小于等于360度
		if (a <= 360) {
			// 第四象限与第一象限边界值
			int initX = radius - (int) (radius * Math.tan(Math.toRadians(360 - a)));
			int initY = 0;
			int k1, k2, k3, k4, k5, k6, k7, k8;
			k1 = 0; k2 = diameter; k3 = radius; k4 = diameter; k5 = radius; k6 = diameter; k7 = 0; k8 = radius;
			// 填充右半部分
			for (int i = k1; i < k2; i++) {
				for (int j = k3; j < k4; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充左下部分
			for (int i = k5; i < k6; i++) {
				for (int j = k7; j < k8; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			// 填充左上未填充部分
			double k = Math.tan(Math.toRadians(360 - a));
			// At a = 360 the tangent is 0 and diff is radius for every row, so the whole square
			// becomes transparent.
			for (int i = initY; i < radius; i++) {
				int diff = radius - (int) ((radius - i) * k);
				if (diff < 0) {
					diff = 0;
				}
				for (int j = 0; j < diff; j++) {
					// 置为透明
					bitmap.setPixel(j, i, Color.TRANSPARENT);
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * The drawable must be a BitmapDrawable, because the cast and getBitmap run outside the try
	 * and anything else throws to the caller. The file name joins two time strings with a .jpg
	 * suffix, and the JPEG is written at quality 100.
	 */
	public static void saveImg(ImageView imageView) {
		String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "garmevia" + File.separator + "remote_graph";
		
		File myCaptureFile = new File(fileDir);
		Drawable drawable = imageView.getDrawable();
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(myCaptureFile.getPath() + "/"
							+ TUTimeUtils.nowToDateTimeString()
							+ TimeUtil.getTimekeyEnd6(String.valueOf(System.currentTimeMillis()))
							+ ".jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			System.out.println("saveBmp is here");
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

}
