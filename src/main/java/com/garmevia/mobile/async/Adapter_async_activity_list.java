/*
 * Draws the shared static FTPContext.mDatalist of Async_record entries as rows showing a checkbox,
 * a progress ring, status, size, start time and a thumbnail. Tapping any row toggles its selection
 * and reports the new state to Activity_async through changeAllSelectText and changeInfobg.
 * Thumbnails are read from a hidden ".thumbnail" folder under the record's device directory and
 * loaded through FinalBitmap. For finished videos a missing thumbnail is generated from the video
 * and saved there first.
 */
package com.garmevia.mobile.async;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.Directory;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.util.TimeUtil;
import com.garmevia.mobile.util.VideoUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("SimpleDateFormat")
public class Adapter_async_activity_list  extends BaseAdapter implements View.OnClickListener {
	Activity_async activity;
	FinalBitmap finalBitmap;
	SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy-M-d HH:mm");
	SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");

	public Adapter_async_activity_list(Activity_async activity ) {
		this.activity = activity;
		finalBitmap = FinalBitmap.create(activity);
		// The unknown-file icon is the placeholder while FinalBitmap loads an image.
		finalBitmap.configLoadingImage(R.drawable.file_type_unknow);
	}

	@Override
	public int getCount() {
		return FTPContext.mDatalist.size();
	}

	@Override
	public Async_record getItem(int position) {
		return FTPContext.mDatalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Starts at 1 rather than 0 and changes only in onClick; it drives the all-select label and
	 * the info button look.
	 */
	int selectCount = 1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.item_async_circle_list, null);
			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.percent = (Circle_view_percent) convertView.findViewById(R.id.percent);

			holder.status_txt = (TextView) convertView.findViewById(R.id.status_txt);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.img = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep old widget state, so every field is reset to its default before this
		// record's state is applied.
		holder.select.setVisibility(View.VISIBLE);
		holder.select.setFocusable(false);
		holder.select.setClickable(false);
		holder.select.setChecked(false);

		holder.status_txt.setTextColor(activity.getResources().getColor(R.color.async_recomend_txt_success_color));
		holder.percent.setVisibility(View.VISIBLE);
		holder.time.setVisibility(View.VISIBLE);
		holder.percent.setSate(Circle_view_percent.Download.downloading	, 0);

		Async_record record = FTPContext.mDatalist.get(position);
		
		holder.size.setText(TimeUtil.formatSize(record.size));
		holder.name.setText(getName(record.name));

		holder.img.setImageResource(R.drawable.file_type_unknow);
		
		// A startTime of 0 is shown as "--" instead of a formatted time.
		if(record.startTime == 0)
			holder.time.setText("--");
		else
			holder.time.setText(mDataformat.format(new Date(record.startTime)));
			
		boolean isExist = true;
			
		if(record.status == Async_record.Status.succ.value)
		{
			holder.percent.setVisibility(View.GONE);
			holder.status_txt.setText("成功");
			
			// A finished record whose file is gone gets the deleted icon, and setImg is skipped.
			File file = new File(record.path);
			if(!file.exists())
			{
				isExist = false;
				holder.img.setImageResource(R.drawable.file_delete_small);
			}
		}
		else if(record.status == Async_record.Status.faild.value)
		{
			holder.percent.setVisibility(View.GONE);
			holder.status_txt.setTextColor(activity.getResources().getColor(R.color.async_recomend_txt_faild_color));
			holder.status_txt.setText("重新下载");
		}
		else if(record.status == Async_record.Status.progess.value)
		{
			//百分比
	
			int per = (int) (record.currentLength * 100.0 / record.size);
			// Example: 30 of 120 bytes gives per = 25; the ring gets the remaining 75 and the
			// status reads "25%".
			holder.percent.setSate(Circle_view_percent.Download.downloading	, 100 - per);
			holder.status_txt.setText(per + "%");			
		}
		if(isExist)
			setImg(holder, record);
		
		holder.select.setChecked(record.isSelect);

		holder.record = record;
		
		// The record keeps its current checkbox so onClick can tick it directly without rebinding.
		record.select = holder.select;
		// The listener is on the whole row, and onClick finds the record through the holder stored
		// as the tag.
		convertView.setOnClickListener(this);
		return convertView;
	}
	
	/**
	 * Does nothing without a deviceID. Finished and failed records are treated as local and named
	 * from record.name; others take the remote file's name and stop if it is null.
	 */
	private void setImg(ViewHolder holder, Async_record record)
	{
		if(record.deviceID != null)
		{
			Directory dir = FTPContext.getDirectoryById(record.deviceID);
			ImageView img = holder.img;
			
			String fname = null;
			boolean isLocal = false;
			if(record.status == Async_record.Status.succ.value)
			{
				fname = record.name;
				isLocal = true;
			}
			else if(record.status == Async_record.Status.faild.value)
			{
				fname = record.name;
				isLocal = true;
			}
			else
			{
				fname = record.getFile().file.getName();
				if(fname == null)
					return;
			}
			// The check is a plain "mp4" suffix without the dot.
			boolean isVideo = fname.endsWith("mp4");
			if(isVideo)
			{
				// Local names lose their directory and everything from the file name's first dot on.
				// Remote names are cut at the first dot. Either way "clip.mp4" becomes "clip.jpg".
				if(isLocal)
					fname = fname.substring(fname.lastIndexOf("/") + 1, fname.indexOf(".", fname.lastIndexOf("/")));
				else
					fname = fname.substring(0, fname.indexOf("."));
				
				fname += ".jpg";
				// The thumbnail lives in the hidden ".thumbnail" folder of the device's local
				// directory, under the derived ".jpg" name.
				File file = dir.getMyLocalFilePath("/." + "thumbnail" + "/" + fname);
				if(file.exists())
				{
					finalBitmap.display(img,Uri.fromFile(file).toString());
						
				}
				else if(record.status == Async_record.Status.succ.value)
				{
					// Builds a frame from the finished video, saves it to the thumbnail path and
					// shows it, so later rows find it cached.
					File v_file = new File(record.path);
					if(v_file.exists())
					{
						Bitmap bit = VideoUtil.getThumbnail(v_file.getAbsolutePath());
						VideoUtil.saveFile(bit, file.getAbsolutePath());
						finalBitmap.display(img,Uri.fromFile(file).toString());
					}
				}
			}
			else
			{
				// Finished and failed images take their name from record.path, others from fname.
				String name = record.path;
				if(isLocal)
					name = record.path.substring(name.lastIndexOf("/") + 1);
				else
					name = fname;
				// The name is cut at its first dot before ".jpg" is added, so "a.b.png" becomes
				// "a.jpg".
				if(name.contains("."))
					name = name.substring(0, name.indexOf("."));
				
				name += ".jpg";
				File file = new File(record.path);
				File thumFile = dir.getMyLocalFilePath("/." + "thumbnail" + "/" + name);
				if(thumFile.exists())
				{
	
					finalBitmap.display(img,Uri.fromFile(thumFile).toString());
				}
				else if(record.status == Async_record.Status.succ.value && file.exists())
				{
					finalBitmap.display(img,Uri.fromFile(file).toString());
				}
			}
		}
	}
	
	/**
	 * Returns the last path segment, the whole name if it has no "/", or "" for null.
	 */
	private String getName(String name)
	{
		if(name == null)
			return "";
		if(name.contains("/"))
			return name.substring(name.lastIndexOf("/") + 1,name.length());
		return name;
	}
	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		Async_record r = holder.record;
		if(r != null)
		{
			if(r.isSelect)
			{
				r.isSelect = false;
				r.select.setChecked(false);
				if(selectCount > 0)
					selectCount--;
				// Any count below the row total switches the activity's label back to "select
				// all".
				if(selectCount < getCount())
				{

					activity.changeAllSelectText(false);
				}
			}
			else
			{
				r.isSelect = true;
				r.select.setChecked(true);

				selectCount++;
				if(selectCount >= getCount())
				{

					activity.changeAllSelectText(true);
				}
			}
		}
		// Runs on every row tap, even when the holder has no record.
		activity.changeInfobg(selectCount < 2 ? true : false);
	}

	public class ViewHolder {
		Bitmap bitmap;
		CheckBox select;
		Circle_view_percent percent;

		TextView status_txt;
		TextView name;
		TextView time;
		TextView size;
		ImageView img;
		Async_record record;				
	}
	
	/**
	 * Files get an icon chosen from their name; everything else gets the directory icon.
	 */
	public void setImageType(ImageView img,FTPFile file) {
		if (img != null ) {
			// 图标
			if(file.getType() == FTPFile.TYPE_FILE)
				img.setImageResource(FTPUtil.getTypeDrawableResources(file.getName()));
			else
				img.setImageResource(R.drawable.file_type_directory);
		}
	}
}
