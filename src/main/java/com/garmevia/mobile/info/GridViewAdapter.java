/*
 * Adapts an array of string resource ids to grid cells. Each cell is a single TextView inflated
 * from item_popupwindow and reused through a ViewHolder.
 */
package com.garmevia.mobile.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevia.mobile.R;

public class GridViewAdapter extends BaseAdapter {
	private int[] m_arrFunctionNames;
	private Context m_oContext;
	private LayoutInflater m_layoutInflater;

	public GridViewAdapter(Context a_oContext, int[] a_arrNames) {
		m_oContext = a_oContext;
		m_arrFunctionNames = a_arrNames;
		m_layoutInflater = (LayoutInflater) m_oContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The item count equals the array length. getItem returns null and getItemId returns 0, so
		// callers must work by position.
		return m_arrFunctionNames.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder m_oViewHolder = null;

		if (convertView == null) {
			// A freshly inflated view gets a holder stored as its tag, so recycled views skip
			// findViewById.
			convertView = m_layoutInflater
					.inflate(R.layout.item_popupwindow, null);
			m_oViewHolder = new ViewHolder();
			m_oViewHolder.m_tvName = (TextView) convertView
					.findViewById(R.id.popupitem_name);
			convertView.setTag(m_oViewHolder);
		} else {
			m_oViewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示数据
		if (m_arrFunctionNames[position] != 0) {
			// Non-zero entries are string resource ids. A 0 entry clears the text instead, which
			// also wipes any label a recycled view still shows.
			m_oViewHolder.m_tvName.setText(m_arrFunctionNames[position]);
		} else {
			m_oViewHolder.m_tvName.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView m_tvName;
	}
}
