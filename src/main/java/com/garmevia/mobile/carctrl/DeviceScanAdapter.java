/*
 * Adapter that lists device beans by name, with a rename icon on each row. Tapping the icon opens
 * a rename dialog. A confirmed, trimmed name that is non-empty and at most six characters goes to
 * the registered onRenameListener with the bean and its row position. The list can be replaced
 * through addList, which does not refresh the view, or through updateListView, which does.
 */
package com.garmevia.mobile.carctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.dialog.Dialog_UpdateName;
import com.garmevia.mobile.util.ToastUtil;

import java.util.List;

public class DeviceScanAdapter extends BaseAdapter {
	private List<DeviceInfoBean> list;
	private Context mContext;
	/**
	 * A listener must be set before any rename is confirmed, because the confirm handler calls it
	 * directly.
	 */
	private onRenameListener l;


	public DeviceScanAdapter(Context mContext, List<DeviceInfoBean> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	public void setOnRenameListener(onRenameListener l){
		this.l = l;
	}

	/**
	 * 更新列表
	 * 
	 * @param list
	 */
	public void addList(List<DeviceInfoBean> list) {
		// A null argument keeps the current list. No notifyDataSetChanged follows, so the caller
		// must refresh the view.
		if (list != null)
			this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position ) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_devices_scan, null);
			mHolder.txtDeviceName = (TextView) convertView.
					findViewById(R.id.txt_device_name);
			mHolder.imgRename = (ImageView) convertView.findViewById(R.id.img_rename);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final DeviceInfoBean infoBean = list.get(position);
		mHolder.txtDeviceName.setText(infoBean.getName());
		// The click listener is rebound on every call, so a recycled row captures its current bean
		// and position.
		mHolder.imgRename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog_UpdateName dialog = new Dialog_UpdateName(mContext, R.style.loading_dialog);
				dialog.setTitle("重命名");
		        dialog.setOnclicklistener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.btn_cancel){
							if(dialog!=null)
							dialog.dismiss();
							return;
						}
						if(v.getId() == R.id.btn_confirm){
							// Surrounding spaces are trimmed first, so "  abc  " is checked and
							// passed on as "abc".
							String newName = dialog.et_new_name.getText().toString().trim();
							if(newName != null && !"".equals(newName)){
								// The dialog stays open so the name can be edited: a 7-character
								// name is rejected, while a 6-character one passes.
								if(newName.length() > 6){
									ToastUtil.showL(mContext, R.string.rename_to_long);
									return;
								}
								l.doRename(infoBean, newName, position);
								dialog.dismiss();
							}
							// A name that is empty after trimming closes the dialog without
							// calling the listener.
							dialog.dismiss();
						}
					}});
		               
		        dialog.show();
			}});
		

		return convertView;
	}
	
	static final class ViewHolder {
        TextView txtDeviceName;
        ImageView imgRename;
    }

	/**
	 * Replaces the whole list and redraws the rows immediately.
	 */
	public void updateListView(List filterDateList) {
		this.list = filterDateList;
		notifyDataSetChanged();
	}
	
	public interface onRenameListener{
		public void doRename(DeviceInfoBean infoBean,String newName,int position);
	}

}
