/*
 * Lists active downloads followed by locally stored received files, both from DownloadFileUtil, in
 * one shared Vector. A tap opens, redownloads or cancels an item depending on its state. A long
 * press enters an edit mode where items can be multi-selected for delete, info or share.
 * DownloadFileUtil reaches the screen through a static handler installed in onResume, and each
 * message rebuilds the list. The selection counter is kept apart from the per-item isSelect flags,
 * so every path that changes one must also update the other.
 */
package com.garmevia.mobile.async;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.BaseReqBean;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.network.DownloadFileUtil.ReceiveItem;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.NetTask.NetTaskCallback;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.FileInfoDialog;
import com.garmevia.mobile.util.TU_Config;
import com.garmevia.mobile.util.TimeUtil;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.VideoUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 异步查看
 */
@SuppressLint("SimpleDateFormat")
public class Activity_async_receive extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	ListView listview;
	View buttons;
	TextView allselect,info;
	View share,delete;
	
	boolean isAllSelect = false;
	/**
	 * While true, row taps toggle selection instead of opening, redownloading or cancelling, and
	 * the bottom button bar replaces the stop button.
	 */
	boolean isEdit = false;
	
	ListAdapter mAdapter;
	
	/**
	 * Shared by reference with the adapter, so any change here shows only after
	 * notifyDataSetChanged.
	 */
	Vector<ReceiveItem> mDatas = new Vector<ReceiveItem>();
	
	SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy-M-d HH:mm");
	/**
	 * Parses the 12-digit yyMMddHHmmss stamp that showInfo rebuilds from file-name pieces;
	 * mDataformat renders it for display.
	 */
	SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");
	DownloadFileUtil downloadFileUtil;
	/**
	 * Static, so other code can tell whether this screen sits between onResume and onStop.
	 */
	public static boolean isForgrand = false;
	
	Dialog_Choose_Info dcinfo;	
	Button stopReceiveBtn;
	
	/**
	 * Counts selected rows alongside the isSelect flags; decrements are clamped at 0.
	 */
	int selectCount = 0;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		
		setContentView(R.layout.activity_async_receive);
		
		listview = (ListView) findViewById(R.id.listview);
		buttons = findViewById(R.id.buttons);
		stopReceiveBtn = (Button) findViewById(R.id.stopReceiveBtn);
		
		allselect = (TextView) findViewById(R.id.all_select);
		info = (TextView) findViewById(R.id.download);
		share = findViewById(R.id.share);
		delete = findViewById(R.id.delete);
		
		allselect.setOnClickListener(this);
		info.setOnClickListener(this);
		share.setOnClickListener(this);
		delete.setOnClickListener(this);
		stopReceiveBtn.setOnClickListener(this);
		
		downloadFileUtil = DownloadFileUtil.getInstance(context);
		// Marks both stored and downloading records as read before the first list build.
		downloadFileUtil.makeAllread();
		downloadFileUtil.makeAllDownloadingRead();
		
		mAdapter = new ListAdapter(this, mDatas);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		
		initlist();

	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("镭射眼");
	}
	@Override
	protected void onResume() {
		// A new handler is installed on every resume and cleared in onDestroy, so download updates
		// refresh this screen only while it exists.
		DownloadFileUtil.mHandler = new MyHandler();
		
		isForgrand = true;
		super.onResume();
	}
	@Override
	protected void onStop() {
		isForgrand = false;
		super.onStop();
	}

	/**
	 * Rebuilds the list in order: every in-progress download first, then the local list, which may
	 * be null and is then skipped.
	 */
	void initlist()
	{
		mDatas.clear();
		mDatas.addAll(downloadFileUtil.Downloading);
		List<ReceiveItem> reads = downloadFileUtil.getLocalList();
		
		if(reads != null)
			mDatas.addAll(reads);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ReceiveItem ri = mDatas.get(position);
		if(isEdit)
		{
			if(ri.isSelect)
			{
				ri.isSelect = false;
				ri.box.setChecked(false);
				if(selectCount > 0)
					selectCount--;
				// Example: with 3 rows all selected, unticking one leaves 2 < 3, so the label
				// returns to "select all".
				if(selectCount < mAdapter.getCount())
				{
					allselect.setText("全选");
					isAllSelect = false;
				}
			}
			else
			{
				ri.isSelect = true;
				ri.box.setChecked(true);
				selectCount++;
				if(selectCount >= mAdapter.getCount())
				{
					allselect.setText("全不选");
					isAllSelect = true;
				}
			}
			// The info button looks enabled only below two selections, because info shows a single
			// file.
			changeInfobg(selectCount < 2 ? true : false);
		}
		else
		{	
			// State 0 redownloads, state 1 opens the local file, and any other state cancels
			// through the item's handler if it has one.
			if(ri.getState() == 0)
			{
				ToastUtil.showS(this, "开始重新下载！");
				redownload(ri);
			}
			else if(ri.getState() == 1)
			{
				File f = downloadFileUtil.localFile(ri);
				if(f.exists())
				{
					FTPUtil.openFile(f, FTPUtil.getMimetype(f.getAbsolutePath()),this);
				}
				else
				{
					ToastUtil.showS(this, "该文件不存在, 或已被删除!");
				}
			}
			else
			{
				if(ri.handler != null)
					ri.handler.cancel();
				else
					ToastUtil.showS(this, "正在停止请稍等！");
			}
		}
	}

	/**
	 * Deletes the old record together with its local file, then re-queues the item with id 0 and
	 * state 2. State 2 lands in the cancel branch of onItemClick.
	 */
	public void redownload(ReceiveItem ri)
	{
		List<ReceiveItem> ris = new ArrayList<ReceiveItem>();
		ris.add(ri);
		downloadFileUtil.deleteItems(ris, true);
		ri.setId(0);
		ri.setState(2);
		downloadFileUtil.addToDownload(ri);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.equals(stopReceiveBtn))
		{
			// Sends an empty request to the stop-receive endpoint; the only outcome is a toast.
			NetTask task = new NetTask(context);
			task.setInqVal(new BaseReqBean(), "/api/Device/StopReceive");
		
			task.setCallBack(new NetTaskCallback() {

				@Override
				public void onTaskFinish(Response res) {
					if(res.isSuccessful())
					{
						ToastUtil.showL(context, "操作成功,已停止！");
					}
					else
					{
						ToastUtil.showL(context, "操作失败,请重试！");
					}
				}
				
				@Override
				public void onFail(int errorId, String strMsg) {
					ToastUtil.showL(context, "操作失败,请重试！");
				}
			});
			task.taskStart();
		}
		else if(v.equals(delete))
		{
			Vector<ReceiveItem> selects = getSelects();
			if(selects.size() < 1)
			{
				ToastUtil.showS(this, "未选中任何文件！");
				return;
			}
			// The dialog's left and right buttons report back to this onClick as dgLeftBtn and
			// dgRightBtn.
			dcinfo = new Dialog_Choose_Info(context,R.style.loading_dialog);
			dcinfo.setDialogInfo("确定要删除选中的下载记录吗？", "删除对应本地文件", "取消", "确定", true);
			dcinfo.setOnclicklistener(this);
			dcinfo.show();			
		}
		else if(v.getId() == R.id.dgLeftBtn)
		{
			if(dcinfo != null)
				dcinfo.dismiss();
		}
		else if(v.getId() == R.id.dgRightBtn)
		{
			Vector<ReceiveItem> selects = getSelects();
			mDatas.removeAll(selects);
			// The records go either way; the check box decides whether their local files go too.
			downloadFileUtil.deleteItems(selects, dcinfo.isChecked());
			// Subtracts the removed selections and clamps at 0 before refreshing the info button
			// look.
			selectCount -= selects.size();
			if(selectCount < 0)
				selectCount = 0;
			
			changeInfobg(selectCount < 2 ? true : false);			
			mAdapter.notifyDataSetChanged();
			dcinfo.dismiss();
			// Once the list is empty, isEdit is cleared first so onBackPressed closes the screen
			// instead of just leaving edit mode.
			if(mDatas.size() < 1)
			{
				isEdit = false;
				onBackPressed();
			}
		}
		else if(v.equals(info))
		{
			Vector<ReceiveItem> selects = getSelects();
			if(selects.size() < 1)
			{
				ToastUtil.showS(this, "未选中任何文件！");
			}
			else if(selects.size() <= 1)
			{
				showInfo(selects);
			}
		}
		else if(v.equals(allselect))
		{
			isAllSelect = !isAllSelect;
			if(isAllSelect)
			{
				allselect.setText("全不选");
				// Selecting all sets the counter to the row count and flags every item;
				// deselecting all zeroes both.
				selectCount = mAdapter.getCount();
			}
			else
			{
				allselect.setText("全选");
				selectCount = 0;
			}
			
			@SuppressWarnings("unchecked")
			Vector<ReceiveItem> list = (Vector<ReceiveItem>) mDatas.clone();
			for(int i = 0;i<list.size();i++)
			{
				list.get(i).isSelect = isAllSelect;
			}
			
			changeInfobg(selectCount < 2 ? true : false);			
			mAdapter.notifyDataSetChanged();
		}
		else if(v.equals(share))
		{
			Vector<ReceiveItem> selects = getSelects();
			if(selects.size() < 1)
			{
				ToastUtil.showS(this, "未选中任何文件！");
			}
			else
			{
				ArrayList<Uri> uris = new ArrayList<Uri>();  
				String dir = TU_Config.FILE_PATH.getLocalDirPath( "download" );  
				int notFound = 0;
				// Existing files are collected into the share list, but the first item not in
				// state 1 aborts the whole share. That includes items whose files were already
				// added.
				for(ReceiveItem r : selects)
				{
					File file = new File(dir , r.getFileName());  
					if(file.exists())
						uris.add(Uri.fromFile(file)); 
					else
						notFound++;
					if(r.getState() != 1)
					{
						ToastUtil.showS(this, "不能分享未下载完成的文件！");
						return;
					}
				}
				if(notFound > 0)
				{
					ToastUtil.showS(this, "有" + notFound + "个文件不存在或已被删除！");
				}
				// nothing left to share
				if(uris.isEmpty())
					return;
				
				Intent intent = new Intent();
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// One file goes out as ACTION_SEND with a single stream; more go out as
				// ACTION_SEND_MULTIPLE with a URI list.
				if(uris.size() > 1)
				{
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);//发送多个
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);  //添加多个uri
				}
				else
				{
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, uris.get( 0 ));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		}
	}
	
	/**
	 * Reads only the first selected item. The capture time comes from the name: every "V" (videos)
	 * or "P" (images) is removed, the name is split on "_", and the first three (video) or two
	 * (image) pieces are joined into yyMMddHHmmss. If parsing fails, the file's last-modified time
	 * is used.
	 */
	private void showInfo(Vector<ReceiveItem> selects)
	{
		
		File file = downloadFileUtil.localFile(selects.get( 0 ));
		if(!file.exists())
		{
			ToastUtil.showS(this, "文件不存在或已被删除！");
			return;
		}
		
		String name = file.getName();
		boolean isVideo = name.endsWith(".mp4");
		
		String type = "jpg";
		String time = "",duraion = "0",res = "";
		
		if(isVideo)
		{
			type = "mp4";
			String[] strs =file.getName().replace( "V", "" ).split( "_" );
			
			String t = strs[0] + strs[1] + strs[2];
			try {
				time = mDataformat.format(mOriginalFmt.parse(t));
			} catch (ParseException e) {
				time = mDataformat.format(new Date(file.lastModified()));
			}
			// Resolution is width and height joined by "*", so a missing key prints as "null".
			HashMap<String, String> map = VideoUtil.getVideoInfo(file.getAbsolutePath());
			
			String millis = map.get("time");
			String w = map.get("width");
			String h = map.get("height");
			res = w + "*" + h;
			// Milliseconds are truncated to whole seconds, e.g. 65400 becomes "65s"; without a
			// time entry the duration stays "0".
			if(millis != null)
				duraion = (int) (Long.valueOf(millis) / 1000) + "s";
		}
		else
		{
			res = VideoUtil.getPhotoLocInfo(file.getAbsolutePath());
			String[] strs =file.getName().replace( "P", "" ).split( "_" );

			String t = strs[0] + strs[1];
			try {
				time = mDataformat.format(mOriginalFmt.parse(t));
			} catch (ParseException e) {
				time = mDataformat.format(new Date(file.lastModified()));
			}
		}
		String size = TimeUtil.formatSize(file.length());
		
		FileInfoDialog info = new FileInfoDialog(context, R.style.loading_dialog);
		info.setOnclicklistener(this);
		info.setInfoDialog(context,name,type ,size ,time ,duraion ,res,false,isVideo);
		info.show();	
	}
	
	/**
	 * The message content is ignored; any message reloads the list from DownloadFileUtil.
	 */
	@SuppressLint("HandlerLeak")
	class  MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initlist();
		}
	}
	
	@Override
	protected void onDestroy() {
		DownloadFileUtil.mHandler = null;
		super.onDestroy();
	}
	
	/**
	 * Iterates a clone so the result is a snapshot of the items flagged at call time.
	 */
	public Vector<ReceiveItem> getSelects()
	{
		@SuppressWarnings("unchecked")
		Vector<ReceiveItem> list = (Vector<ReceiveItem>) mDatas.clone();
		Vector<ReceiveItem> selects = new Vector<ReceiveItem>();
		for(int i = 0;i<list.size();i++)
		{
			if(list.get(i).isSelect)
				selects.add(list.get(i));
		}
		return selects;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Outside edit mode, a long press selects the pressed row, counts it and enters edit mode.
		// Returning true consumes the press, so no click follows.
		if(!isEdit)
		{		
			ReceiveItem ri = mDatas.get(position);
			ri.isSelect = true;
			selectCount++;
			editMode();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves edit mode first; only a second back, outside edit mode, closes the screen.
		if(isEdit)
		{
			cancleEditMode();
		}
		else
			super.onBackPressed();
	}

	public void editMode()
	{
		isEdit = true;
		stopReceiveBtn.setVisibility(View.GONE);
		buttons.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears every flag, the counter and the label together so the next edit session starts from
	 * nothing selected.
	 */
	public void cancleEditMode()
	{
		isEdit = false;
		selectCount = 0;
		isAllSelect = false;
		allselect.setText("全选");
		for(ReceiveItem ri : mDatas)
			ri.isSelect = false;
		stopReceiveBtn.setVisibility(View.VISIBLE);
		buttons.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Switches the info button between the normal bottom-bar look and grey text on a transparent
	 * background.
	 */
	public void changeInfobg(boolean isAble)
	{
		if(isAble)
		{
			info.setBackgroundResource(R.drawable.ftp_bottom_background);
			
			info.setTextColor(getResources().getColor(R.color.ftp_bottom_main_color));
		}
		else
		{
			
			info.setTextColor(Color.GRAY);
			info.setBackgroundColor(Color.TRANSPARENT);

		}
	}

}
