// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.Legend): keeps the legend
// settings of a BarChart (this stand-in draws no legend).
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	public enum LegendForm {
		SQUARE
	}

	private LegendPosition mPosition;
	private LegendForm mForm;
	private float mFormSize = 8;
	private float mTextSize = 10;
	private float mXEntrySpace = 6;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public void setFormSize(float size) {
		mFormSize = size;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}
}
