/*
 * Renders the activity's remote file list as rows with an icon, name, modification time and size,
 * and shows entries only while list_mode is 0. Each file row creates a DownLoadItem for a
 * thumbnail under "/.thumbnail". It shows a cached local copy or starts a download that reports to
 * the shared DisplayHandler. Directory rows get a folder icon and never request a thumbnail. In
 * edit mode the row itself handles taps: it toggles the file's isSelect flag and check box, and
 * keeps selectCount, the select-all text and the info button in step. Selection state lives on the
 * MyFTPFile entries, which also keep a reference to their current check box.
 */
package com.garmevia.mobile.ftp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.adapter.DisplayHandler;
import com.garmevia.mobile.gps.ftp.DownLoadItem;
import com.garmevia.mobile.gps.ftp.DownLoadListener;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.mobile.util.TimeUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;

public class Adapter_ftp_list extends BaseAdapter implements View.OnClickListener
{
	Activity_ftp activity;
	DisplayHandler mHandler;

	public Adapter_ftp_list(Activity_ftp activity, DisplayHandler mHandler)
	{
		super();
		this.activity = activity;
		this.mHandler=mHandler;
	}
	
	public int selectCount = 0;

	@Override
	public int getCount()
	{
		// The inverse of the grid adapter's count, so the list and the grid never show entries at
		// the same time.
		return  activity.list_mode==0?activity.ftp.mFileList.size():0;
	}

	@Override
	public MyFTPFile getItem(int position)
	{
		return activity.ftp.mFileList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(activity, R.layout.item_ftp_list, null);
		}
		CheckBox select = (CheckBox) convertView.findViewById(R.id.select);
		// The check box only mirrors state. Making it non-focusable and non-clickable lets the row
		// receive the tap instead.
		select.setFocusable(false);
		select.setClickable(false);
		MyFTPFile file = activity.ftp.mFileList.get(position);
		file.position = position;
		// Kept on the file so that onClick, which gets the file as the row's tag, can update the
		// matching check box.
		file.select = select;
		if (activity.isEdited)
		{
			select.setVisibility(View.VISIBLE);
			select.setTag(file);
			if (file.isSelect)
			{
				select.setChecked(true);
			}
			else
			{
				select.setChecked(false);
			}

			// The listener and tag are set only in edit mode; the tag is the file, which onClick
			// casts back.
			convertView.setOnClickListener(this);
			convertView.setTag(file);

		}
		else
		{
			select.setVisibility(View.GONE);
			convertView.setClickable(false);
		}

		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView size = (TextView) convertView.findViewById(R.id.size);

		name.setText(file.file.getName());//文件名称
		time.setText(TimeUtil.formatDate(file.file.getModifiedDate()));//文件修改时间
		
		DownLoadItem item=new DownLoadItem();
		img.setTag(item);
		item.setmImage(img);
		item.setmDeviceNo(FTPContext.sFtpContext.directory.deviceID);
		item.setmPath("/.thumbnail");
		if (file.file.getType() == FTPFile.TYPE_FILE)
		{
			// File icons are picked from the name by FTPUtil, and sizes are formatted by
			// TimeUtil.formatSize.
			img.setImageResource(FTPUtil.getTypeDrawableResources(file.file.getName()));
			size.setText(TimeUtil.formatSize(file.file.getSize()));
			//下载图片
			String fileName=file.file.getName();
			// The thumbnail name is the text before the first dot (the whole name without one) plus
			// ".jpg", e.g. "a.b.mp4" becomes "a.jpg".
			if (fileName.indexOf(".") >= 0) fileName=fileName.substring(0,fileName.indexOf("."));
			fileName+=".jpg";
			item.setmFileName(fileName);
			File localFile= FTPContext.sFtpContext.directory.getMyLocalFilePath("/.thumbnail/"+fileName);
			item.setmLocalFile(localFile);
			// Only file rows request a thumbnail; directory rows skip displayImg entirely.
			displayImg(item);
		}
		else 
		{
			img.setImageResource(R.drawable.file_type_directory);
			// A directory's size is shown as the raw number, without formatting.
			size.setText(file.file.getSize() + "");
			String path= FTPContext.getLastPath();
			item.setmDirPath(path+file.file.getName());
			item.isDirectory=true;
		}

		return convertView;
	}
	
	private void displayImg(DownLoadItem item)
	{
		File localFile= DisplayHandler.isExist(item.getmFileName(), activity,item.getmDeviceNo());
		// A cached thumbnail is decoded on the calling thread and set directly. Without one, a
		// download starts with a listener that reports through mHandler.
		if((!item.isDirectory)&&localFile!=null)
		{
			 Bitmap bitmap=BitmapFactory.decodeFile(localFile.getAbsolutePath());
			 item.getmImage().setImageBitmap(bitmap);
		}
		else
		{
			DownLoadListener  downLis=new DownLoadListener(item,mHandler);
			GFtpUtils.downloadFile(item, downLis);
		}
	}

	@Override
	public void onClick(View v)
	{
		MyFTPFile file =(MyFTPFile) v.getTag();
		if (file != null)
		{
			if (file.isSelect)
			{
				file.isSelect = false;
				file.select.setChecked(false);
				// Clamped at zero so that extra deselects cannot make the count negative.
				if (selectCount > 0)
					selectCount--;
				if (selectCount < getCount())
				{
					activity.changeAllSelectText(false);
				}
			}
			else
			{
				file.isSelect = true;
				file.select.setChecked(true);
				selectCount++;
				// With three rows, selecting the third raises selectCount to 3, equal to getCount,
				// so the activity shows its all-selected text. Deselecting any row drops the count
				// to 2 and reverts the text.
				if (selectCount >= getCount())
				{
					activity.changeAllSelectText(true);

				}
			}

			activity.selectedPosition=file.position;

			// The info button is updated only when the tag held a file, unlike the grid adapter,
			// which updates it on every tap.
			changeInfoBG();
		}
		
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	public void setImageType(ImageView img, FTPFile file)
	{
		if (img != null)
		{
			if (file.getType() == FTPFile.TYPE_FILE)
			{
				// Uses the same icon choice as getView, for callers that need to reset an icon;
				// does nothing when img is null.
				img.setImageResource(FTPUtil.getTypeDrawableResources(file.getName()));
			}
			else
			{
				img.setImageResource(R.drawable.file_type_directory);
			}
		}
	}

	// The info button is only enabled when at most one item is selected
	public void changeInfoBG()
	{
		activity.changeInfobg(selectCount <= 1);
	}
}
