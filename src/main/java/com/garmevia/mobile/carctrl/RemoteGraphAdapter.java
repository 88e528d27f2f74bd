/*
 * Backs the remote photo list, where each row shows a RemoteImage thumbnail, its time and a share
 * button. A click opens the file, re-downloads it or asks the user to wait, depending on the
 * item's download state. The adapter reads and writes isEdit, selectCount, db and editMode on the
 * owning RemoteCtrlActivity to run a multi-select edit mode: taps toggle each item's isSelect, and
 * deleteSelects removes the chosen items from the list, the database and, if asked, the disk.
 * Images load through FinalBitmap, which prefers a local copy in the remote_graph directory over
 * the item's URL.
 */
package com.garmevia.mobile.carctrl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.RemoteImage;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.util.TUTimeUtils;
import com.garmevia.mobile.util.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RemoteGraphAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Context context;
	private RemoteCtrlActivity activity;
	private FinalBitmap fb;
	AnimatorSet animatorSet;
	/**
	 * Wrapped with Collections.synchronizedList, so each single call is synchronized; the index
	 * loops below still call size and get as separate calls.
	 */
	List<RemoteImage> mDatas = Collections.synchronizedList(new ArrayList<RemoteImage>());
	File localImgDir;
	public RemoteGraphAdapter(RemoteCtrlActivity context) {
		this.context = context;
		activity = context;
		localImgDir = new File(MyApplication.getInstance().getFilePath("remote_graph"));
		// Failed loads show img_default, and the disk cache uses the same remote_graph directory
		// that holds the downloaded files.
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.img_default);
		fb.configDiskCacheSize(30);
		fb.configDiskCachePath(MyApplication.getInstance().getFilePath("remote_graph"));
		fb.configMemoryCacheSize(5);
		animatorSet = new AnimatorSet();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no view is recycled; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_remote_ctrl_list, null);
			viewHolder.imgGraph = (ImageView) view
					.findViewById(R.id.img_remote_graph);
			viewHolder.txtShare = (TextView) view
					.findViewById(R.id.txt_share);
			viewHolder.txtTime = (TextView) view.findViewById(R.id.txt_time);
			viewHolder.check = (ImageView) view.findViewById(R.id.check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The check mark and the placeholder image are reset first, because a recycled row may
		// still show the previous item's state.
		viewHolder.check.setVisibility(View.GONE);
		RemoteImage imgBean = mDatas.get(position);
		viewHolder.imgGraph.setImageResource(R.drawable.img_default);
			File imgLoc = new File(localImgDir, imgBean.getName());
			System.out.println(imgBean.getUrl());
			System.out.println(imgLoc.getAbsolutePath());
			// A downloaded local file takes priority and is loaded by its file URI; otherwise the
			// remote URL is fetched.
			if(imgLoc.exists()){
				fb.display(viewHolder.imgGraph, Uri.fromFile(imgLoc).toString()); 
			}else{
				fb.display(viewHolder.imgGraph, imgBean.getUrl()); 
			}
			
			
		viewHolder.txtTime.setText(TUTimeUtils.nowToString(new Date(Long
				.valueOf(imgBean.getTime()))));
		viewHolder.txtShare.setOnClickListener(new AdapterClickListener(imgBean));
		
		if(activity.isEdit){
			if(imgBean.isSelect){
				viewHolder.check.setVisibility(View.VISIBLE);
			}else{
				viewHolder.check.setVisibility(View.GONE);
			}
		}
		// When isNew is set, row 0 fades and scales from 0 to 1 over 400 ms and isNew is cleared,
		// so the effect plays once; any other row replaces animatorSet with a new, empty set.
		if(position == 0 && isNew){
			animatorSet.playTogether(
				ObjectAnimator.ofFloat(view,"alpha",0.0f,1.0f),
				ObjectAnimator.ofFloat(view,"scaleX",0.0f,1.0f),
				ObjectAnimator.ofFloat(view,"scaleY",0.0f,1.0f)
			);
			animatorSet.setDuration(400).start();
			isNew = false;
		}else{
			animatorSet = new AnimatorSet();
		}
		return view;
	}

	final class ViewHolder {
		ImageView imgGraph, check;
		TextView txtShare, txtTime;
	}

	public void clearData(){
		mDatas.clear();
	}

	/**
	 * addItems appends at the end while addItem inserts at index 0; neither calls
	 * notifyDataSetChanged, so the caller must.
	 */
	public void addItems(List<RemoteImage> items){
		mDatas.addAll(items);
	}
	public void addItem(RemoteImage item){
		mDatas.add(0, item);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RemoteImage rimg =  mDatas.get(position);
		// In edit mode a tap only toggles selection, updating the visible check mark directly and
		// keeping activity.selectCount in step with it.
		if(activity.isEdit){
			if(rimg.isSelect){
				rimg.isSelect = false;
				view.findViewById(R.id.check).setVisibility(View.GONE);
				activity.selectCount--;
			}else{
				rimg.isSelect = true;
				view.findViewById(R.id.check).setVisibility(View.VISIBLE);
				activity.selectCount++;
			}
			return;
		}
		
		// State 0 is a failed download, 1 a finished one and 2 one in progress; any other state
		// does nothing.
		if(rimg.getState() == 0){
			//重新下载
			ToastUtil.showS(context,"文件下载失败，开始重新下载");
			activity.reDownload(rimg);
		}else if(rimg.getState() == 1){
			//打开视图
			File imgLoc = new File(localImgDir, rimg.getName());
			if( !imgLoc.exists()){
				ToastUtil.showS(context,"该文件不存在");
			}else{
				//打开文件
				String mime = FTPUtil.getMimetype(imgLoc.getAbsolutePath());
				FTPUtil.openFile(imgLoc, mime, context);
			}
		}else if(rimg.getState() == 2){
			ToastUtil.showS(context,"文件正在下载，请稍等");
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press outside edit mode selects the pressed item, counts it and switches the
		// activity into edit mode. Returning true consumes the event, so onItemClick does not also
		// fire.
		if( !activity.isEdit){
			activity.selectCount++;
			RemoteImage ri = mDatas.get(position);
			ri.isSelect = true;
			activity.editMode();
		}
		return true;
	}

	/**
	 * Sets every item's selection to isAll, then redraws the list.
	 */
	public void isAllSelect(boolean isAll){
		for(int i = 0; i < mDatas.size() ; i++){
			RemoteImage ri = mDatas.get(i);
			ri.isSelect = isAll;
		}
		this.notifyDataSetChanged();
	}
	public List<RemoteImage> getSelects(){
		List<RemoteImage> list = new ArrayList<RemoteImage>();
		for(int i = 0; i < mDatas.size() ; i++){
			RemoteImage ri = mDatas.get(i);
			if(ri.isSelect) list.add(ri);
		}
		return list;
	}
	boolean isNew;
	/**
	 * Removes the selected items from the list and the database and stops the handlers of items
	 * still downloading (state 2). When isDelLoc is true, it also deletes their files from
	 * remote_graph. A DbException or a failed stop is caught, and the loop carries on.
	 */
	public void deleteSelects( boolean isDelLoc){
		List<RemoteImage> selects = getSelects();
		mDatas.removeAll(selects);
		try{
			activity.db.deleteAll(selects);
		}catch(DbException de){
			
		}
		for(int i = 0; i < selects.size() ; i++){
			RemoteImage ri = selects.get(i);
			if(ri.getState() == 2 && ri.handler != null){
				try{
					ri.handler.stop();
				}catch(Exception e){
					
				}
			}
			if(isDelLoc){
				File file = new File(localImgDir, ri.getName());
				if(file.exists()){
					file.delete();
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	// 分享
	final class AdapterClickListener implements View.OnClickListener {

		RemoteImage imgBean;

		public AdapterClickListener(RemoteImage imgBean) {
			super();
			this.imgBean = imgBean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");

			String imageDirectoryPath = MyApplication.getInstance().getFilePath("remote_graph")
					+ "/" + imgBean.getName();
			File file = new File(imageDirectoryPath);

			intent.setAction(Intent.ACTION_SEND); // action
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // extra data
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(Intent.createChooser(intent, ""));
		}
	}
}
