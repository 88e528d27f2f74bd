/*
 * Shows the shared list of download records held in FTPContext.mDatalist and lets the user select
 * records, then view details for one, share or delete them. The activity registers itself in
 * onResume as both the FTP status listener and the download listener. Progress and download-end
 * callbacks only post an empty message to MyHandler, which re-sorts the shared list and refreshes
 * the adapter. Selection lives in each record's isSelect flag, and the adapter's selectCount
 * tracks how many are selected. Deletion is a two-step flow: showDelete opens a confirm dialog
 * whose buttons come back to onClick, and the confirm button runs doDelete.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPFileComparator;
import com.garmevia.ftpclient.FTPListener;
import com.garmevia.ftpclient.FtpDownLoadListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.util.FileInfoDialog;
import com.garmevia.mobile.util.TimeUtil;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.VideoUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat") 
public class Activity_async extends BaseActivity implements FtpDownLoadListener ,FTPListener{

	/**
	 * Created once in onResume on the UI thread, so messages sent from the FTP callbacks are
	 * handled on that thread's looper.
	 */
	Handler handler;

	/**
	 * Position passed in the "index" extra, or -1 when absent; -1 matches no position, so nothing
	 * is pre-selected.
	 */
	int defaultSelect;

	ListView listview;

	Adapter_async_activity_list adapter;

	/**
	 * Empty-list message shown in place of the list.
	 */
	TextView warring;
	TextView allselect;
	TextView info;
	View share, delete,bottom;

	/**
	 * Mirrors the label of the select-all button; changeAllSelectText keeps the two in step when
	 * the adapter changes the selection.
	 */
	boolean isAllSelect = false;

	/**
	 * Delete confirmation dialog; doDelete reads its checkbox and dismisses it, so doDelete relies
	 * on showDelete having created it.
	 */
	Dialog_Choose_Info dcinfo;

	FTPContext ftpCtx=null;

	/**
	 * Formats the capture time shown in the info dialog; mOriginalFmt parses the 12 digits built
	 * from a file name.
	 */
	SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
	SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_async);
		defaultSelect = getIntent().getIntExtra("index", -1);
		listview = (ListView) findViewById(R.id.listview);
		warring = (TextView) findViewById(R.id.warring);
		allselect = (TextView) findViewById(R.id.all_select);
		info = (TextView) findViewById(R.id.info);
		share = findViewById(R.id.share);
		delete = findViewById(R.id.delete);

		allselect.setOnClickListener(this);
		info.setOnClickListener(this);
		share.setOnClickListener(this);
		delete.setOnClickListener(this);

		initListView();
		ftpCtx=FTPContext.getInstances(context);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("镭射眼");
	}

	/**
	 * When localList is null the adapter is created but not attached; MyHandler attaches it on the
	 * first update. The pre-selected record is marked by position before the sort, so after
	 * sorting it may sit at a different row than the one scrolled to.
	 */
	void initListView(){
		if(FTPContext.localList == null){
			warring.setText("");
			listview.setVisibility(View.VISIBLE);
			adapter = new Adapter_async_activity_list(this);
		}else{
			if (adapter == null) {
				adapter = new Adapter_async_activity_list(this);
				listview.setAdapter(adapter);
			}
			int size = FTPContext.mDatalist.size();
			if (size > 0) {
				warring.setVisibility(View.INVISIBLE);
				listview.setVisibility(View.VISIBLE);
				for (int i = 0; i < FTPContext.mDatalist.size(); i++) {
					Async_record r = FTPContext.mDatalist.get(i);
					if (i == defaultSelect) {
						r.isSelect = true;
					} else {
						r.isSelect = false;
					}
				}
			} else {
				warring.setText(R.string.async_empty_warring);
				warring.setVisibility(View.VISIBLE);
				listview.setVisibility(View.INVISIBLE);
			}
			Collections.sort(FTPContext.mDatalist, FTPFileComparator.COMPARATOR_ASYNC_RECORD);
			adapter.notifyDataSetChanged();
			listview.smoothScrollToPosition(defaultSelect);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FTPContext.addListener(this);
		// Registered on every resume so this activity is the one that receives download progress
		// and end events.
		FTPContext.setDownListener(this,this,1000);
		if (handler == null) {
			handler = new MyHandler();
		}
	}

	@SuppressLint("HandlerLeak") class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The adapter is attached here when initListView only created it because the local list
			// was null.
			if (listview.getAdapter() == null) {
				listview.setAdapter(adapter);
			}
			Collections.sort(FTPContext.mDatalist,FTPFileComparator.COMPARATOR_ASYNC_RECORD);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void updateProgress(List<Async_record> list) {
		handler.sendEmptyMessage(0);
	}

	/**
	 * 处理FTP状态消息：连接失败时提示，消息17时弹出待下载文件的确认对话框
	 */
	@Override
	public void reform(int what){
		if(what == FTPContext.MSG_CMD_CONNECT_FAILED){
			ToastUtil.showL(this,R.string.ftp_info_connect_fail);
		}else if(what == FTPContext.MSG_RECEIVE_FILE){
			// Only the first pending path is taken per message; each further path waits for
			// another MSG_RECEIVE_FILE.
			if(FTPContext.TODownload.size()>=1){
				final String filePath = FTPContext.TODownload.get(0);
				FTPContext.TODownload.remove(filePath);
				Dialog_Choose_Info dialog = new Dialog_Choose_Info(this,R.style.loading_dialog);
				dialog.setOnclicklistener(new FTPContext.DialogClickListener(filePath,dialog));
				dialog.show();
			}
		}
	}

	@Override
	public void onDownloadEnd(List<Async_record> list) {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.equals(allselect)) {
			isAllSelect = !isAllSelect;
			if (isAllSelect) {
				allselect.setText("全不选");
				// selectCount must match the number of isSelect flags set in the loop below,
				// because doDelete subtracts from it.
				adapter.selectCount = adapter.getCount();
			} else {
				allselect.setText("全选");
				adapter.selectCount = 0;
			}
			// The info button is styled as enabled only while fewer than two records are selected,
			// since info acts on a single record.
			changeInfobg(adapter.selectCount<2);
			for (int i = 0; i < FTPContext.mDatalist.size(); i++) {
				Async_record r = FTPContext.mDatalist.get(i);
				r.isSelect = isAllSelect;
			}
			adapter.notifyDataSetChanged();

		} else if (v.equals(info)) {
			info();
		} else if (v.equals(share)) {
			share();
		} else if (v.equals(delete)) {
			showDelete();
		} else if (v.getId() == R.id.dgLeftBtn) {
			if (dcinfo != null) {
				dcinfo.dismiss();
			}
		} else if (v.getId() == R.id.dgRightBtn) {
			doDelete();
		} 
	}

	/**
	 * Collects every selected record first, then removes each from the DAO and the shared list, so
	 * the list is not changed while it is being scanned. Records still in progress are gathered
	 * and handed to a StopThread. With the dialog's checkbox ticked, the local file is removed as
	 * well. For example, with selectCount 3 and 3 deleted, it drops to 0; the clamp keeps it from
	 * going negative when the count and the flags differ. An emptied list closes the activity.
	 */
	private void doDelete() {
		List<Async_record> toDelete = new ArrayList<Async_record>();
		for (int i = FTPContext.mDatalist.size() - 1; i >= 0; i--) {
			Async_record r = FTPContext.mDatalist.get(i);
			if (r.isSelect) {
				toDelete.add(r);
			}
		}
		List<Async_record> toStops = new ArrayList<Async_record>();
		for (int i = toDelete.size()-1; i >= 0; i--) {
			Async_record r = toDelete.get(i);
			AsynRecordDao.delete(r);
			if(r.status == Async_record.Status.progess.value){
				toStops.add(r);
			}
			FTPContext.mDatalist.remove(r);

			if (dcinfo.isChecked()) {
				File f = new File(r.path);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		new FTPContext.StopThread (toStops).start() ;
		adapter.selectCount -= toDelete.size();

		if (adapter.selectCount < 0) {
			adapter.selectCount = 0;
		}
		changeInfobg(adapter.selectCount<2);
		adapter.notifyDataSetChanged();
		dcinfo.dismiss();
		if(FTPContext.mDatalist.size()<1){
			onBackPressed();
		}
	}

	/**
	 * 显示删除的对话框
	 */
	private void showDelete( ) {
		int count = 0;
		for (int i = FTPContext.mDatalist.size() - 1; i >= 0; i--) {
			Async_record r = FTPContext.mDatalist.get(i);
			if (r.isSelect) {
				count++;
			}
		}
		if (count == 0) {
			ToastUtil.showS(this, "没有选中任何文件");
		} else {
			dcinfo = new Dialog_Choose_Info(context,R.style.loading_dialog);
			dcinfo.setDialogInfo("确定要删除选中的下载记录吗？", "删除对应本地文件", "取消", "确定", true);
			dcinfo.setOnclicklistener(this);
			dcinfo.show();	
		}
	}
	/**
	 * 改变状态
	 * @param isAllSelect
	 */
	public void changeAllSelectText(boolean isAllSelect){
		if(isAllSelect){
			allselect.setText("全不选");
			this.isAllSelect = true;
		}else{
			allselect.setText("全选");
			this.isAllSelect = false;
		}
	}

	/**
	 * Acts only when exactly one record is selected; with two or more it does nothing, matching
	 * the disabled look set by changeInfobg.
	 */
	private void info() {
		int count = 0;
		List<Async_record> shares = new ArrayList<Async_record>();
		for (int i = FTPContext.mDatalist.size() - 1; i >= 0; i--) {
			Async_record r = FTPContext.mDatalist.get(i);
			if (r.isSelect) {
				count++;
				shares.add(r);
			}
		}
		if (count == 0) {
			ToastUtil.showS(this, "没有选中任何文件");
		} else if(count<=1){
			Async_record ar = shares.get(0);
			if(ar.status!=Async_record.Status.succ.value){
				ToastUtil.showS(this, "文件未下载完成！");
			}else{
				File file = new File(ar.path);
				showInfo(file,ar);
			}
		}
	}

	/**
	 * A single selected record that is not finished aborts the whole share.
	 */
	private void share() {
		int count = 0;
		List<File> shares = new ArrayList<File>();
		for (int i = FTPContext.mDatalist.size() - 1; i >= 0; i--) {
			Async_record r = FTPContext.mDatalist.get(i);
			if (r.isSelect) {
				count++;
				File file = new File(r.path);
				shares.add(file);
				if (r.status!=Async_record.Status.succ.value) {
					ToastUtil.showS(this, "不能分享未下载成功的文件！");
					return;
				}
			}
		}
		if (count != 0) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			boolean hasMp4 = false;
			boolean mutil = false;
			for (File fi : shares) {
				// Files missing on disk are left out of the URI list but still count toward the
				// multiple-file decision below, which uses shares.size().
				if (fi != null && fi.exists()) {
					// The check is on the suffix "mp4" without a dot, and any video in the
					// selection blocks the share.
					if (fi.getName().endsWith("mp4")) {
						hasMp4 = true;
					}
					uris.add(Uri.fromFile(fi));
				}
			}
			if (hasMp4) {
				ToastUtil.showS(this, "暂不支持分享视频");
				return;
			}
			if (shares.size() > 1) { // 如果分享文件超过1个时
				mutil = true;
			}
			Intent intent = new Intent();
			intent.setType("*/*");// 这里设置分享什么文件 当设置成为image/png的时候则是分享一张png格式的图片
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); // 设置分享内容的标题
			// 根据需要看看是否分享多张图片 Intent.ACTION_SEND_MULTIPLE
			if (mutil && !hasMp4) {
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			} else {
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shares.get(0)));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
		} else {
			ToastUtil.showS(this, "没有选中任何文件");
		}

	}


	/**
	 * 获取照片属性信息
	 */
	private void showInfo(File file,Async_record ar) {
		String path = file.getName();
		// The ".tmp" ending is stripped only from the displayed name; the video test below and the
		// dialog use this cleaned name.
		if(path.endsWith(".tmp")){
			path= path.replace(".tmp","");
		}
		boolean isVideo = path.endsWith(".mp4");
		String suffix ="jpg";
		String time ="0";
		String timeMills ="0";
		String pos = "";
		long millSeconds = 0;
		if(isVideo){
			//获取分辨率和时长  
			suffix ="mp4";
			String name = file.getName().replace("V","");
			String[] splits =name.split("_");
			time = splits[0]+splits[1]+splits[2];
			try {
				time = mDataformat.format(mOriginalFmt.parse(time));
			} catch (ParseException e) {
				time = mDataformat.format(new Date(file.lastModified()));
			}
			HashMap<String, String> infos = VideoUtil.getVideoInfo(file.getAbsolutePath());
			String milli = infos.get("time");
			String width = infos.get("width");
			String height = infos.get("height");
			pos =width+ "*" + height;
			if (milli != null) {
				// The "time" value is in milliseconds; it is formatted for display and also kept
				// raw for the click listener.
				timeMills = TimeUtil.handleSeconds(Long.valueOf(milli));
				millSeconds=Long.valueOf(milli);
			}
		}else{
			//获取分辨率和拍摄时间
			pos = VideoUtil.getJPEGPos2(file);
			String[] splits = file.getName().replace("P","").split("_");
			time = splits[0]+splits[1];
			try {
				time = mDataformat.format(mOriginalFmt.parse(time));
			} catch (ParseException e) {
				time = mDataformat.format(new Date(file.lastModified()));
			}
		}
		String fileSize = TimeUtil.formatSize(file.length());
		FileInfoDialog infoDialog = new FileInfoDialog(context, R.style.loading_dialog); 
		infoDialog.setOnclicklistener(new AsyncClickListener(file,file.getName(),pos,isVideo,this,millSeconds,ar.deviceID));
		infoDialog.setInfoDialog(context, path,suffix, fileSize, time, timeMills,pos,true,isVideo);
		infoDialog.show(); 
	}


	/**
	 * true shows the info button in its active colours; false greys it out on a transparent
	 * background.
	 */
	public void changeInfobg(boolean flag){
		if(flag){
			info.setBackgroundResource(R.drawable.ftp_bottom_background);
			info.setTextColor(getResources().getColor(R.color.ftp_bottom_main_color));
		}else{
			info.setTextColor(Color.GRAY);
			info.setBackgroundColor(Color.TRANSPARENT);
		}
	}


	@Override
	public void refreshCurrentDir(List<MyFTPFile> list, String path) {
	}

	@Override
	public void connectStatus(boolean connected) {

	}
}
