/*
 * Shows a file's details in a dialog. The caller stores path, type, size, time, position and flags
 * with setInfoDialog, and onCreate copies them into the layout when the dialog is first shown.
 * Videos get their own labels and extra rows, while photos show only the time row. As a
 * reverse-geocode listener, the dialog writes the found address or an error message into the
 * position view.
 */
package com.garmevia.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garmevia.mobile.R;

public class FileInfoDialog extends Dialog implements GeocodeSearch.OnGeocodeSearchListener{
	
	String path = "";
	String filetype = "";
	String filesize = "";
	String filetime = "";
	String filepos = "";
	String timeMills="";
	android.view.View.OnClickListener btnClickListener;
	/**
	 * When false, onCreate hides the action button and the line above it. For photos it also
	 * decides whether filepos is replaced with a status message.
	 */
	boolean isShow = false;
	boolean isVideo=false;
	
	public FileInfoDialog(Context context) {
		super(context);
	}

	public FileInfoDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public FileInfoDialog(Context context, int theme, android.view.View.OnClickListener btnClickListener) {
		super(context, theme);
		this.btnClickListener = btnClickListener;
	}
	
	public FileInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_file_info);
		this.setCanceledOnTouchOutside(true);
		
		
		findTxt(R.id.infoTitle).setText("文件详情");
		findTxt(R.id.infoPath).setText(path);
		findTxt(R.id.infoType).setText(filetype);
		findTxt(R.id.infoSize).setText(filesize);
		
		if(isVideo){
			findTxt(R.id.infoTitle1).setText("视频质量");
			TextView tv = findTxt(R.id.infoTitle2);
			tv.setText("时长");
			tv.setVisibility(View.VISIBLE);
			TextView titles3 = findTxt(R.id.infoTitle3);
			titles3.setText("录制时间");
			titles3.setVisibility(View.VISIBLE);
			
			// For videos the fields are placed crosswise: filepos goes into the time row,
			// timeMills into the duration row and filetime into the position row.
			findTxt(R.id.infoTime).setText(filepos);
			TextView tvMills = findTxt(R.id.infoMills);
			tvMills.setText(timeMills);
			tvMills.setVisibility(View.VISIBLE);
			
			TextView posV = findTxt(R.id.infoPos);
			posV.setVisibility(View.VISIBLE);
			posV.setText(filetime);
			posV.setEms(10);
			
		}else{
			if(isShow){
				String pos = "正在获取位置信息！";
				// A position with fewer than two comma-separated parts gets the error message. For
				// example, "30.5,114.3" splits into two parts and gets the fetching message, while
				// an empty string gives one part.
				String[] splits = filepos.split(",");
				if(splits.length<2){
					pos = "照片位置信息有误!";
				}
				filepos =pos;
			}
			findTxt(R.id.infoTime).setText(filetime);
		}
		
		TextView infoBtn = findTxt(R.id.infoBtn);
		
		if(isVideo){
			infoBtn.setText("查看视频轨迹");
		}else{
			infoBtn.setText("查看位置");
		}
		
		if(!isShow){
			findViewById(R.id.lineBottom).setVisibility(View.GONE);
			infoBtn.setVisibility(View.GONE);
		}
		// The listener is attached to the button only here, so it must be set before the first
		// show; a later setOnclicklistener call only changes the field.
		if(btnClickListener!=null){
			infoBtn.setOnClickListener(btnClickListener);
		}
	}
	
	private TextView findTxt(int id){
		return (TextView)findViewById(id);
	}

	public void setOnclicklistener(android.view.View.OnClickListener btnClickListener){
		this.btnClickListener = btnClickListener;
	}
	/**
	 * Only stores the values, so call it before the first show, because onCreate reads them once.
	 */
	public void setInfoDialog(Context ctx,String path,String type,String size,String time,String file_Mills,String pos,boolean isshow,boolean isVideo){
		
		this.path = path;
		this.filetype = type;
		this.filesize = size;
		this.filetime = time;
		this.filepos = pos;
		this.isShow = isshow;
		this.timeMills=file_Mills;
		this.isVideo=isVideo;

	}
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Only rCode 0 counts as success, and the found address gets a "nearby" suffix. The text
		// view comes from the layout set in onCreate.
		if (rCode == 0) {
			if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";
				findTxt(R.id.infoPos).setText(addressName);
			} else {
				findTxt(R.id.infoPos).setText("未找到结果！");
			}
		} else {
			findTxt(R.id.infoPos).setText("网络错误,获取失败！");
		}
	}
}
