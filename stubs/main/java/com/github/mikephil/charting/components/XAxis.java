// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.XAxis): keeps the x-axis
// settings of a BarChart (labels are drawn under the bars).
package com.github.mikephil.charting.components;

public class XAxis {
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM;
	private boolean mDrawGridLines = true;
	private int mSpaceBetweenLabels = 4;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setSpaceBetweenLabels(int characters) {
		mSpaceBetweenLabels = characters;
	}
}
