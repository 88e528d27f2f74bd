/*
 * Binds DownloadFileUtil.ReceiveItem rows for Activity_async_receive and shares its Vector, so
 * changes the activity makes to the data show on the next refresh. Each row shows name, time, size
 * and a state: 0 failed, 1 succeeded with a thumbnail, 2 downloading with a progress circle. In
 * the activity's edit mode a checkbox appears. onClick toggles an item's selection and keeps the
 * activity's selectCount, all-select label and isAllSelect flag in step.
 */
package com.garmevia.mobile.async;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.util.TimeUtil;

import java.io.File;
import java.util.Vector;

import net.tsz.afinal.FinalBitmap;

public class ListAdapter extends BaseAdapter implements View.OnClickListener{
	Activity_async_receive mCxt;
	Vector<DownloadFileUtil.ReceiveItem> mDatas = new Vector<DownloadFileUtil.ReceiveItem>();
	FinalBitmap finalBit;
	public ListAdapter(Activity_async_receive ctx, Vector<DownloadFileUtil.ReceiveItem> datas) {
		mCxt = ctx;
		this.mDatas = datas;
		// The unknown-file icon is shown while a thumbnail loads.
		finalBit=FinalBitmap.create(ctx);
		finalBit.configLoadingImage(R.drawable.file_type_unknow);
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mCxt, R.layout.item_async_circle_list, null);
			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.percent = (Circle_view_percent)convertView.findViewById(R.id.percent);
			holder.status_txt = (TextView) convertView.findViewById(R.id.status_txt);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.size = (TextView)convertView.findViewById(R.id.size);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so colour, image and checkbox are reset before binding to clear
		// leftovers from an earlier item.
		holder.status_txt.setTextColor(mCxt.getResources().getColor(R.color.async_recomend_txt_success_color));
		holder.img.setImageResource(R.drawable.file_type_unknow);
		holder.select.setVisibility(View.GONE);
		DownloadFileUtil.ReceiveItem item = mDatas.get(position);
		//set value
		holder.item = item;
		holder.name.setText(item.getFileName());
		holder.time.setText(item.getTime());
		holder.size.setText(TimeUtil.formatSize(item.getSize()));
		if(mCxt.isEdit){
			holder.select.setVisibility(View.VISIBLE);
			if(item.isSelect){
				holder.select.setChecked(true);
			}else{
				holder.select.setChecked(false);
			}
		}else{
			// Outside edit mode, selection flags are cleared as rows are bound.
			item.isSelect = false;
		}
		// item.box is pointed at this row's checkbox so onClick can tick it. A recycled row moves
		// it to whichever item was bound last.
		item.box = holder.select;
		switch(item.getState()){
		case 0:
			holder.status_txt.setTextColor(mCxt.getResources().getColor(R.color.async_recomend_txt_faild_color));
			holder.status_txt.setText("失败");
			holder.percent.setVisibility(View.GONE);
			break;
		case 1:
			holder.status_txt.setTextColor(mCxt.getResources().getColor(R.color.async_recomend_txt_success_color));
			holder.status_txt.setText("成功");
			holder.percent.setVisibility(View.GONE);
			// A thumbnail is loaded only when the downloaded file exists locally.
			File file = mCxt.downloadFileUtil.localFile(item);
    		if (file.exists()) {
    			finalBit.display(holder.img, Uri.fromFile(file).toString());
    		}
			break;
		case 2:
			int per = item.getPercent();
			// The circle gets the remaining share: at 30 percent it receives 70.
			holder.percent.setSate(Circle_view_percent.Download.downloading, 100-per);
			holder.status_txt.setText(per+"%");
			holder.percent.setVisibility(View.VISIBLE);
			break;
		}
		// The checkbox ignores focus and clicks, so the row click alone drives selection.
		holder.select.setFocusable(false);
		holder.select.setClickable(false);
		return convertView;
	}


	public class ViewHolder{
		public Circle_view_percent percent;
		public TextView status_txt;
		public CheckBox select;
		public TextView name;
		public TextView time;
		public TextView size;
		public ImageView img;
		public DownloadFileUtil.ReceiveItem item;
		public Bitmap bitmap;
	}
	@Override
	public void onClick(View v) {
		// The clicked view must carry a ViewHolder tag, as rows from getView do.
		ViewHolder holder = (ViewHolder) v.getTag() ;
		DownloadFileUtil.ReceiveItem item = holder.item;
		if(item.isSelect){
			item.isSelect = false;
			item.box.setChecked(false);
			// The guard keeps the counter from going below zero.
			if(mCxt.selectCount > 0)
				mCxt.selectCount  -- ;
			if(mCxt.selectCount < ListAdapter.this.getCount()){
				mCxt.allselect.setText("全选");
				mCxt.isAllSelect = false;
			}
		}else{
			item.isSelect = true;
			item.box.setChecked(true);
			mCxt.selectCount  ++ ;
			// Once every item is selected, the label switches and isAllSelect is set.
			if(mCxt.selectCount >= ListAdapter.this.getCount()){
				mCxt.allselect.setText("全不选");
				mCxt.isAllSelect = true;
			}
		}
		// changeInfobg receives true while fewer than two items are selected.
		mCxt.changeInfobg(mCxt.selectCount< 2);
	}
	
}
