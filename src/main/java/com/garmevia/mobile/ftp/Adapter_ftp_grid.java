/*
 * Renders the activity's remote file list as a grid of icons with names, and shows entries only
 * while the activity's list_mode is non-zero. Each cell builds a DownLoadItem that points to its
 * thumbnail under "/.thumbnail" on the current device. It then either decodes a cached local copy
 * or starts a download whose listener reports to the shared DisplayHandler. In edit mode, tapping
 * a cell's image toggles the file's isSelect flag and check overlay and updates selectCount. The
 * activity then switches its select-all text and info button to match. The file entries themselves
 * hold the selection state and the views they were last bound to.
 */
package com.garmevia.mobile.ftp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.adapter.DisplayHandler;
import com.garmevia.mobile.gps.ftp.DownLoadItem;
import com.garmevia.mobile.gps.ftp.DownLoadListener;
import com.garmevia.mobile.gps.ftp.GFtpUtils;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;

public class Adapter_ftp_grid extends BaseAdapter implements View.OnClickListener
{

	Activity_ftp activity;
	DisplayHandler  mHandler;
	public Adapter_ftp_grid(Activity_ftp activity, DisplayHandler mHandler)
	{
		super();
		this.activity = activity;
		this.mHandler=mHandler;
	}
	
	public int selectCount = 0;
	int size ;

	int realsize ;

	@Override
	public int getCount()
	{
		// Returns 0 when list_mode is 0, the inverse of the list adapter, so only one of the two
		// adapters shows entries at a time.
		return activity.list_mode==0?0:activity.ftp.mFileList.size();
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
			convertView = View.inflate(activity, R.layout.item_ftp_grid, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		ImageView check = (ImageView) convertView.findViewById(R.id.check);
		ImageView dir=(ImageView) convertView.findViewById(R.id.dir); 
		TextView tv = (TextView) convertView.findViewById(R.id.fileName);
		MyFTPFile file = activity.ftp.mFileList.get(position);
		// Stores the bound position and check overlay on the file itself, because onClick reaches
		// the file through the tag and needs them to update the view and selectedPosition.
		file.position=position;
		file.cover=check;
		// Setting a listener makes the image clickable, so the edit-mode branches below must set
		// clickability after this call.
		img.setOnClickListener(this);

		if (activity.isEdited)
		{
			img.setClickable(true);
			if (file.isSelect)
			{
				check.setVisibility(View.VISIBLE);
			}
			else
			{
				check.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			check.setVisibility(View.INVISIBLE);
			img.setClickable(false);
		}
		// Each bind creates a new item and sets it as the image's tag, so a tap always sees the
		// file now shown in that cell, even when views are recycled.
		DownLoadItem item=new DownLoadItem();
		item.mFtpFile=file;
		img.setTag(item);
		item.setmImage(img);
		item.setmDeviceNo(FTPContext.sFtpContext.directory.deviceID);
		item.setmPath("/.thumbnail");
		if (file.file.getType() == FTPFile.TYPE_FILE)
		{
			img.setImageResource(R.drawable.device_pic2);
			dir.setVisibility(View.GONE);
			tv.setText(file.file.getName());
			//下载图片
			String fileName=file.file.getName();
			// The thumbnail name is the text before the first dot (the whole name without one) plus
			// ".jpg", e.g. "a.b.mp4" becomes "a.jpg".
			if (fileName.indexOf(".") >= 0) fileName=fileName.substring(0,fileName.indexOf("."));
			fileName+=".jpg";
			item.setmFileName(fileName);
			File localFile= FTPContext.sFtpContext.directory.getMyLocalFilePath("/.thumbnail/"+fileName);
			item.setmLocalFile(localFile);
		}
		else
		{
			img.setImageResource(R.drawable.file_type_directory);
			dir.setVisibility(View.VISIBLE);
			// The directory label is "/", then the size field, two spaces and the name, e.g. "/12
			// photos".
			tv.setText("/" + activity.ftp.mFileList.get(position).file.getSize() + "  "+file.file.getName());
			item.size=file.file.getSize();
			String path= FTPContext.getLastPath();
			// Without a last path the directory gets no dir path and its item is not flagged as a
			// directory.
			if(path!=null)
			{
				item.setmDirPath(path+file.file.getName());
				item.isDirectory=true;
			}
		}
		
		displayImg(item);
		
		return convertView;
	}
	
	public void setImageType(ImageView img,ImageView dir,FTPFile file)
	{
		if(img!=null)
		{
			
			if(file.getType() == FTPFile.TYPE_FILE)
			{
				img.setImageResource(R.drawable.device_pic2);
				dir.setVisibility(View.GONE);
			}
			else
			{
				img.setImageResource(R.drawable.file_type_directory);
				dir.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		DownLoadItem item=(DownLoadItem)v.getTag();
		MyFTPFile file =item.mFtpFile;
		if (file != null)
		{
			if (file.isSelect)
			{
				file.isSelect = false;
				file.cover.setVisibility(View.INVISIBLE);
				// Clamped so that a deselect never pushes the count below zero.
				if (selectCount > 0)selectCount--;
				if (selectCount < getCount())
				{
					activity.changeAllSelectText(false);
				}
			}
			else
			{
				file.isSelect = true;
				file.cover.setVisibility(View.VISIBLE);
				selectCount++;
				// With four files, the fourth select makes selectCount 4, which reaches getCount
				// and switches the activity to its all-selected text.
				if (selectCount >= getCount())
				{
					activity.changeAllSelectText(true);

				}
			}
			activity.selectedPosition = file.position;
		}
		changeInfoBG();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Refreshes the stored size before the base class notifies observers and the grid rebinds.
		initSize();
		super.notifyDataSetChanged();
	}

	private void initSize()
	{
		size = activity.ftp.mFileList.size();
	}
	
	private void displayImg(DownLoadItem item)
	{
		// A directory of size 0 has nothing to show, so no lookup or download is started.
		if(item.isDirectory&&item.size==0)
		{
			return;
		}
		File localFile= DisplayHandler.isExist(item.getmFileName(), activity,item.getmDeviceNo());
		// Only files use a cached local thumbnail. Directories with a non-zero size always go down
		// the download path.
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

	// The info button is only enabled when at most one item is selected
	public void changeInfoBG()
	{
		activity.changeInfobg(selectCount <= 1);
	}
}
