// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.BarChart): a view (from a
// layout) that draws one bar per BarEntry of its BarData, in the data set's colours, scaled to the
// highest value plus the left axis' top space, with the x labels under the bars. The other settings
// are kept; there is no touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	private BarData mData;
	private boolean mDrawBarShadow;
	private boolean mDrawValueAboveBar = true;
	private String mDescription = "Description";
	private int mMaxVisibleValueCount = 100;
	private boolean mPinchZoom;
	private boolean mDrawGridBackground = true;
	private boolean mDrawBorders;
	private boolean mTouchEnabled = true;
	private boolean mScaleYEnabled = true;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	/**
	 * Stored only: this stub draws no value text, while MPAndroidChart writes each bar's value
	 * above or inside the bar.
	 */
	public void setDrawValueAboveBar(boolean enabled) {
		mDrawValueAboveBar = enabled;
	}

	/**
	 * Kept but never drawn here; MPAndroidChart draws the description text in a corner of the
	 * chart.
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleValueCount = count;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/**
	 * Stored only: no grid background is painted here, though MPAndroidChart fills one by default.
	 */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		mScaleYEnabled = enabled;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Draws the final chart at once. */
	public void animateXY(int durationX, int durationY) {
		invalidate();
	}

	public void setData(BarData data) {
		mData = data;
		invalidate();
	}

	public BarData getData() {
		return mData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Null or label-less data leaves the view blank; MPAndroidChart instead draws its no-data
		// text.
		if (mData == null || mData.getXVals().isEmpty()) {
			return;
		}
		List<String> labels = mData.getXVals();
		List<BarDataSet> sets = mData.getDataSets();
		float max = 0;
		for (BarDataSet set : sets) {
			for (BarEntry entry : set.getYVals()) {
				max = Math.max(max, entry.getVal());
			}
		}
		max = max <= 0 ? 1 : max * (1 + mAxisLeft.getSpaceTop() / 100f);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		float labelHeight = paint.getFontSpacing();
		float chartHeight = getHeight() - labelHeight;
		float slot = getWidth() / (float) labels.size();
		float setSlot = slot / sets.size();

		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float space = setSlot * set.getBarSpace() / 2;
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry entry = entries.get(i);
				float left = entry.getXIndex() * slot + s * setSlot + space;
				paint.setColor(set.getColor(i));
				canvas.drawRect(left, chartHeight - chartHeight * entry.getVal() / max, left + setSlot - 2 * space, chartHeight, paint);
			}
		}
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < labels.size(); i++) {
			canvas.drawText(labels.get(i), (i + 0.5f) * slot, getHeight() - paint.descent(), paint);
		}
	}
}
