// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarDataSet): the entries of one
// series with its label, colours and the share of each bar slot left empty.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {
	private final List<BarEntry> mYVals;
	private final String mLabel;
	private int[] mColors = { Color.rgb(140, 234, 255) };
	private float mBarSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	/** percent of each bar slot left as space, e.g. 35 */
	public void setBarSpacePercent(float percent) {
		mBarSpace = percent / 100f;
	}

	/** Colour values, used in turn for the bars. */
	public void setColors(int[] colors) {
		mColors = colors;
	}

	public List<BarEntry> getYVals() {
		return mYVals;
	}

	public int getColor(int index) {
		return mColors[index % mColors.length];
	}

	/** The share (0..1) of each bar slot left as space. */
	public float getBarSpace() {
		return mBarSpace;
	}
}
