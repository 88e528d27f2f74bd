// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.YAxis): keeps the y-axis
// settings of a BarChart; its top space is used when scaling the bars.
package com.github.mikephil.charting.components;

public class YAxis {
	public enum YAxisLabelPosition {
		INSIDE_CHART
	}

	private boolean mDrawLabels = true;
	private boolean mDrawTopYLabelEntry = true;
	private boolean mDrawGridLines = true;
	private int mLabelCount = 6;
	private YAxisLabelPosition mPosition;
	private float mSpaceTop = 10;
	private boolean mDrawAxisLine = true;
	private boolean mShowOnlyMinMax;
	private boolean mDrawLimitLinesBehindData;

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public void setDrawTopYLabelEntry(boolean enabled) {
		mDrawTopYLabelEntry = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	/** This stand-in draws no limit lines, so there are none to remove. */
	public void removeAllLimitLines() {
	}

	public void setLabelCount(int count) {
		mLabelCount = count;
	}

	public void setPosition(YAxisLabelPosition position) {
		mPosition = position;
	}

	/** percent of the highest value left free above it, e.g. 15 */
	public void setSpaceTop(float percent) {
		mSpaceTop = percent;
	}

	public float getSpaceTop() {
		return mSpaceTop;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setShowOnlyMinMax(boolean enabled) {
		mShowOnlyMinMax = enabled;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		mDrawLimitLinesBehindData = enabled;
	}
}
