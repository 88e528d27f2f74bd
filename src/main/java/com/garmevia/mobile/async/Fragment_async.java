/*
 * Shows the download records held in the shared FTPContext.mDatalist and lets the user act on
 * them. onResume registers the fragment as FTPContext's download listener, and each progress
 * callback goes through MyHandler, which re-sorts the shared list and refreshes the adapter. A tap
 * acts on the record's status: it opens a finished file, retries a failed one when connected to
 * the matching device, or stops one in progress. A long press opens Activity_async with the row
 * index. The info area shows unread counts from DownloadFileUtil, and tapping it opens
 * Activity_async_receive.
 */
package com.garmevia.mobile.async;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPFileComparator;
import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.ftpclient.FtpDownLoadListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.main.Abstract_Fragment;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.util.Loger;
import com.garmevia.mobile.util.ToastUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Fragment_async extends Abstract_Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, FtpDownLoadListener, AdapterView.OnItemClickListener {

	ListView listview;
	Adapter_async_fragment_list adapter;
	List<Async_record> list;
	View mInfoArea;
	TextView mInfoNum;
	TextView mInfoTxt;
	TextView warring;
	Handler handler;
	DownloadFileUtil mDownload=null;
	static SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
	static SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");
	/**
	 * Orders records by start time, newest first; null records go last.
	 */
	public static final Comparator<Async_record> COMPARATOR_TIME = new Comparator<Async_record>() {
		@Override
		public int compare(Async_record a1, Async_record a2) {
			int i;
			if (a1 == null) {
				i = 1;
			} else if (a2 == null) {
				i = -1;
			} else {
				// startTime is read as epoch milliseconds. With a1 at 1000 and a2 at 2000,
				// d2.compareTo(d1) is positive, so a2 sorts before a1.
				Date d1 = new Date(a1.startTime);
				Date d2 = new Date(a2.startTime);
				i = d2.compareTo(d1);
			}
			return i;
		}
	};
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in mView, so later calls return it without inflating again or
		// running init.
		if (mView == null) {
			mDownload=DownloadFileUtil.getInstance(main);
			mView = inflater.inflate(R.layout.fragment_async, null);
			listview = (ListView) mView.findViewById(R.id.listview);
			warring=(TextView) mView.findViewById(R.id.warring);
			mInfoArea = mView.findViewById(R.id.infoArea);
			mInfoNum = (TextView) mView.findViewById(R.id.infoNum);
			mInfoTxt = (TextView) mView.findViewById(R.id.infoTxt);
			init();
		}

		return mView;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void init(){
		// init is also called from onResume, which can run before the view exists or while main is
		// unset.
		if (mView==null||main==null) {
			return;
		}
		// The badge count adds unread finished files to unread files that are still downloading.
		int surplus=mDownload.getUnreadCount()+mDownload.getDownloadingUnread();
		int allCount=mDownload.getLocalCount()+mDownload.Downloading.size();
		// The info area is shown only when logged in and at least one local or downloading file
		// exists.
		if(this.main.checklogin()){
			if(allCount>0){
				mInfoArea.setVisibility(View.VISIBLE);
			}else{
				mInfoArea.setVisibility(View.GONE);
			}
		}else{
			mInfoArea.setVisibility(View.GONE);
		}
		mInfoArea.setOnClickListener(this);
		// A zero count hides the badge, but its text is still updated.
		if(surplus<1){
			mInfoNum.setVisibility(View.GONE);
		}else{
			mInfoNum.setVisibility(View.VISIBLE);
		}
		mInfoNum.setText(surplus+"");
		initListView(false);
		
	}
	public void initListView(boolean isResume){
		// The adapter is created once and reused on later calls.
		if (adapter == null) {
			adapter = new Adapter_async_fragment_list(this);
			listview.setAdapter(adapter);
		}
		int size=FTPContext.mDatalist.size();
		
		if (size>0) {
			warring.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.VISIBLE);
		} else {
			warring.setText(R.string.async_empty_warring);
			warring.setVisibility(View.VISIBLE);
			listview.setVisibility(View.INVISIBLE);
		}
		// The shared list is sorted in place before the refresh, using the same comparator as
		// MyHandler, so its order matches what the list shows.
		Collections.sort(FTPContext.mDatalist,FTPFileComparator.COMPARATOR_ASYNC_RECORD);
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The Handler is created here, on the thread running onResume, and is kept for the
		// fragment's lifetime.
		if (handler==null) {
			handler=new MyHandler();
		}
		FTPContext.setDownListener(this,main,1000);
		init();
	}

	
	/**
	 * Runs each refresh on the handler's thread and re-sorts the list, because progress updates
	 * can change record order.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (listview.getAdapter()==null) {
				listview.setAdapter(adapter);
			}
			Collections.sort(FTPContext.mDatalist,FTPFileComparator.COMPARATOR_ASYNC_RECORD);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateProgress(List<Async_record> arlist) {
		Loger.d("Fragment_async 更新下载状态");
		// Posts an empty message instead of touching the views directly, so the refresh runs in
		// MyHandler.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onDownloadEnd(List<Async_record> arlist) {
		Loger.d("Fragment_async 结束下载");
	}

	@SuppressWarnings("unchecked")
	@SuppressLint({ "ShowToast", "DefaultLocale" })
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The click position is used directly as an index into FTPContext.mDatalist.
		Async_record ar=FTPContext.mDatalist.get(position);
		if (ar==null) {
			ToastUtil.showS(main, "该文件不存在, 请重新下载");
		} else {
			if (ar.status == Async_record.Status.succ.value) {
				File f = new File(ar.path);
				if (f.exists()) {
					FTPUtil.openFile(f, FTPUtil.getMimetype(ar.path), main);
				} else {
					ToastUtil.showS(main, "该文件不存在");
				}
			} else if (ar.status ==Async_record.Status.faild.value) {
				// A retry needs a live connection and a record whose deviceID equals that of the
				// connected directory.
				if (!FTPContext.isConnect()) {
					ToastUtil.showS(main, this.main.getResources().getString(R.string.ftp_info_connect_cut));
				} else {
					if (ar.deviceID.equals(FTPContext.sFtpContext.directory.deviceID)) {
						ToastUtil.showS(main, "开始重新下载");
						reDownload(ar);
					} else {
						ToastUtil.showS(main, "文件与设备不匹配");
					}
				}
			} else if (ar.status == Async_record.Status.progess.value) {
				// A non-null listener means the download is still active. The stop runs on its own
				// StopThread, and only when a client exists.
				if (ar.listener!=null) {
					//停止下载
					if (ar.mClient!=null) {
						List<Async_record> ars=new ArrayList<Async_record>();
						ars.add(ar);
						new FTPContext.StopThread(ars).start();
					}

				} else {
					ToastUtil.showS(main, "正在停止请稍等！");
				}
			}
		} 
	}

	/**
	 * 开始重新下载文件
	 */
	public void reDownload(Async_record ar) {
		// The record is removed from memory and from the DAO, then reset (id 0, zero progress and
		// times) so it is queued again as a fresh download.
		FTPContext.mDatalist.remove(ar);
		AsynRecordDao.delete(ar);
		ar.id=0;
		ar.status=Async_record.Status.progess.value;
		ar.currentLength=0;//当前的进度
		ar.startTime=0;
		ar.endTime=0;
		File local = new File(ar.path);
		// The partial local file is deleted so the new download starts from zero length.
		if (local.exists()) {
			local.delete();
		}
		MyFTPFile file = new MyFTPFile();
		FTPFile ff = new FTPFile();
		ff.setType(FTPFile.TYPE_FILE);
		// For a name like "/DCIM/a.mp4" the FTP name becomes "a.mp4". A name with no slash gives
		// lastIndexOf -1, so the whole name is kept.
		ff.setName(ar.name.substring(ar.name.lastIndexOf("/") + 1));
		ff.setSize(ar.size);
		file.file = ff;
		file.path = ar.name;
		ar.setMyFtpFile(file);
		List<Async_record> arlist=new ArrayList<Async_record>();
		arlist.add(ar);
		// The record is queued with the listener and activity already stored in FTPContext.
		FTPContext.sFtpContext.addToDownList(arlist, FTPContext.sFtpContext.downloadListener, FTPContext.sFtpContext.downloadActivity, 1000);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this.main, Activity_async.class);
		intent.putExtra("index", position);
		startActivity(intent);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.main, Activity_async_receive.class);
		startActivity(intent);
		
	}

	public void receivePhoto(int type) {
		if (mView!=null) {
			mInfoArea.setVisibility(View.VISIBLE);
			// Type 1 and type 2 set different texts. Any other type leaves the previous text in
			// place.
			if (type==1) {
				mInfoTxt.setText("收到抓拍文件，请注意查收！");
			} else if (type==2) {
				mInfoTxt.setText("收到碰撞文件，请注意查收！");
			}
			if (mDownload!=null) {
				int surplus=mDownload.getUnreadCount()+mDownload.getDownloadingUnread();
				mInfoNum.setText(surplus+"");
			}
		}
		
	}

}
