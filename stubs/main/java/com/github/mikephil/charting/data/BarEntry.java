// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarEntry): one bar's value and
// the index of its x label.
package com.github.mikephil.charting.data;

public class BarEntry {
	private final float mVal;
	private final int mXIndex;

	public BarEntry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
