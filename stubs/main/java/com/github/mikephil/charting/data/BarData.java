// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarData): the x labels and the
// data sets of a BarChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
	private final List<String> mXVals;
	private final List<BarDataSet> mDataSets;
	private float mValueTextSize = 10;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<BarDataSet> getDataSets() {
		return mDataSets;
	}
}
