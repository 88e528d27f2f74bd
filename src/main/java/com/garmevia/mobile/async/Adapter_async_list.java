/*
 * Shows two shared lists as one list, all of FTPContext.downloadList first and then
 * FTPContext.localList, in item_async_list rows. Active downloads show a bar and a percent until
 * they reach 100%, then show success and end time. Local records show success or failure with
 * their end time. Selection state lives on MyFTPFile objects kept in view tags and is changed by
 * clicks or checkbox changes.
 */
package com.garmevia.mobile.async;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.util.TimeUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.Date;

public class Adapter_async_list extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	Fragment_async fragment;

	public Adapter_async_list(Fragment_async fragment) {
		this.fragment = fragment;		
	}

	@Override
	public int getCount() {
		// The row count is the sum of both lists, and getView maps each position back to one of
		// them.
		return FTPContext.localList.size()+FTPContext.downloadList.size();
	}

	@Override
	//返回索引相应的集合类元素
	public MyFTPFile getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			// Inflated only when no recycled view is given. The child views are looked up again on
			// every call, since no holder is kept.
			convertView = View.inflate(fragment.getActivity(), R.layout.item_async_list, null);
		}

		View select = convertView.findViewById(R.id.select);
		Custom_view_percent percent = (Custom_view_percent) convertView.findViewById(R.id.percent);
		TextView status_txt = (TextView) convertView.findViewById(R.id.status_txt);
		TextView percent_txt = (TextView) convertView.findViewById(R.id.percent_txt);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView size = (TextView) convertView.findViewById(R.id.size);

		select.setVisibility(View.GONE);
		// Opaque green. setColor also creates the bar's Paint, so it must come before the bar
		// draws.
		percent.setColor(0xFF008000);
		Async_record record = null ;
		// Example: with 3 downloads, positions 0 to 2 are downloads and position 4 is localList
		// index 4 - 3 = 1.
		if (position < FTPContext.downloadList.size()) {
			System.out.println("这里是downloadList");
			record = FTPContext.downloadList.get(position);
			// Whole percent of bytes received, truncated: 999 of 1000 bytes gives 99, so only a
			// complete transfer reaches the success layout.
			int per = (int) (record.currentLength * 100.0 / record.size);
			if (per == 100) {
				status_txt.setTextColor(fragment.getResources().getColor(R.color.async_recomend_txt_success_color));
				status_txt.setText("成功");
				status_txt.setVisibility(View.VISIBLE);
				time.setVisibility(View.VISIBLE);
				time.setText(TimeUtil.formatDate(new Date(record.endTime)));
				percent.setVisibility(View.INVISIBLE);
				percent_txt.setVisibility(View.INVISIBLE);

			} else {
				percent.setPercent(per);
				percent_txt.setText(per + "%");
				percent.setVisibility(View.VISIBLE);
				percent_txt.setVisibility(View.VISIBLE);
				status_txt.setVisibility(View.INVISIBLE);
				time.setVisibility(View.INVISIBLE);

			}
		}else{
			System.out.println("这里是localList");
			record = FTPContext.localList.get(position - FTPContext.downloadList.size());
			// Any status other than success is shown with the failure colour and label.
			if(record.status == Async_record.Status.succ.value){
				status_txt.setTextColor(fragment.getResources().getColor(R.color.async_recomend_txt_success_color));
				status_txt.setText("成功");
			}else{
				status_txt.setTextColor(fragment.getResources().getColor(R.color.async_recomend_txt_faild_color));
				status_txt.setText("失败");
			}
			percent.setVisibility(View.GONE);
			percent_txt.setVisibility(View.GONE);
			status_txt.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			time.setText(TimeUtil.formatDate(new Date(record.endTime)));
		}
		// Both branches fill record, so name and size are set the same way for either list.
		name.setText(getName(record.name));
		size.setText(TimeUtil.formatSize(record.size));

		return convertView;
	}

	/*
		得到不带路径的名字
	 */
	private String getName(String name) {
		// Strips the directory part. Null gives "", and a trailing "/" gives "".
		if(name == null ){
			return "";
		}
		if (name.contains("/")) {
			name = name.substring(name.lastIndexOf("/") + 1, name.length());
		}

		return name;
	}


	@Override
	public void onClick(View v) {

		// Flips both the model flag and its checkbox, which keeps them in step. Views whose tag is
		// null are ignored.
		MyFTPFile file = (MyFTPFile) v.getTag();

		if(file != null) {
			if (file.isSelect) {
				file.isSelect = false;
				file.select.setChecked(false);
			} else {
				file.isSelect = true;
				file.select.setChecked(true);
			}

		}

	}

	// 设置图标
	public void setImageType(ImageView img,FTPFile file){
		// Regular files get an icon by name through FTPUtil, and other types get the directory
		// icon.
		if(img != null){
			if(file.getType() == FTPFile.TYPE_FILE){
				img.setImageResource(FTPUtil.getTypeDrawableResources(file.getName()));
			}else{
				img.setImageResource(R.drawable.file_type_directory);
			}
		}
	}

	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Unlike onClick, this only copies the checkbox's new state into the MyFTPFile and leaves
		// the box alone.
		MyFTPFile file = (MyFTPFile) buttonView.getTag();
	
		if (file != null) {
			if (isChecked) {
				file.isSelect = true ;
			}else{
				file.isSelect = false ;
			}
			
		}
		
	}


}
