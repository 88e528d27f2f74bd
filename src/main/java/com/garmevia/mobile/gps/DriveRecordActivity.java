/*
 * Shows the selected device's drive history as a paged, pull-to-refresh list, with today's and
 * this month's mileage at the top. initView reads the default device number and the cached device
 * data, builds the list and its adapter, then fills in the distances and requests the first page.
 * goInitRecord builds each request from deviceNo, pIndex and pSize, so callers set pIndex before
 * calling it. Each reply handler formats the begin time, end time and date on every record before
 * adding it to mDatas, which the adapter shares. Tapping a row opens the track screen for that
 * record.
 */
package com.garmevia.mobile.gps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceDataBean;
import com.garmevia.mobile.bean.RequestTrackBean;
import com.garmevia.mobile.bean.Track;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.domain.TrackRecord;
import com.garmevia.mobile.mycar.DefaultInfoUtil;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.GpsLauar;
import com.garmevia.mobile.util.Holidays;
import com.garmevia.mobile.util.JSONBuilder;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.MyCircleView;
import com.garmevia.mobile.util.TUTimeUtils;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.Utils;
import com.garmevia.mobile.util.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DriveRecordActivity extends BaseActivity implements
		View.OnLayoutChangeListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Intent extra key under which onItemClick passes the tapped TrackRecord to the track screen.
	 */
	public static final String TRACK = "track";

	List<TrackRecord> mDatas;
	ListAdapter adapter;

	/**
	 * Page number of the last page loaded, starting at 1; pSize is the number of records asked for
	 * in each page.
	 */
	int pIndex = 1;
	int pSize = 10;
	String deviceNo = null;

	List<Track> datas;

	/** 当日驾驶里程 */
	private TextView mTodayDistanceTxt;

	/** 本月行驶里程 */
	private MyCircleView mileage;

	private TextView mKindDayTxt;
	
	/** 所要显示的设备信息 */
	DeviceDataBean mDeviceData;
	
	/** 本月行驶里程 */
	String monthMiles = "0";
	

	/** JSON工具库 */
	JSONBuilder mJSBuilder;

	/** 行驶记录列表 */
	private XListView mRecordList;
	
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_drive_record);

		
		// Initialize the deviceNo and showing message if it is null 
		deviceNo = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
		// Without a device number no request can be built, so the screen leaves before any view is
		// looked up.
		if(deviceNo == null){
			ToastUtil.showS(context, "未选择设备!");
			onBackPressed();
			return;
		}

		//从缓存中获取
		mDeviceData= DeviceDataService.dataBean;

		
		mJSBuilder = JSONBuilder.getBuilder();

		// 初始化List
		mRecordList = (XListView) findViewById(R.id.tracksList);
		mRecordList.setOnItemClickListener(this);
		mRecordList.setXListViewListener(this);

		datas = new ArrayList<Track>();
		mDatas = new ArrayList<TrackRecord>();
		adapter = new ListAdapter(mDatas, this);

		mRecordList.setPullLoadEnable(true);
		mRecordList.setPullRefreshEnable(true);
		mRecordList.setAdapter(adapter);
		// Load-more stays off until the first request returns at least one record, at which point
		// initDriveRecord turns it on.
		mRecordList.setPullLoadEnable(false);
		mRecordList.setXListViewListener(this);

		mTodayDistanceTxt = (TextView) findViewById(R.id.todayDistanceTxt);

		
		//初始化日期
		mKindDayTxt = (TextView) findViewById(R.id.kindDay);
		// getHoliday gives the holiday names for today, or null; when it is null the label keeps
		// the visibility set in its layout.
		String result = getHoliday(TUTimeUtils.nowToDateString());
	    if(result!=null){
		 mKindDayTxt.setText(result);
		 mKindDayTxt.setVisibility(View.VISIBLE);
	    } 
	   
	    //初始里程数
		mileage = (MyCircleView) findViewById(R.id.top_circle);
		// The circle is drawn in onLayoutChange, after it has been given a size.
		mileage.addOnLayoutChangeListener(this);
		mTodayDistanceTxt.setText("0");
		
		//初始化当日驾驶里程和本月里程
		initDistance();

		// 行驶历史
		initDriveRecord();
	}
	
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("行驶记录");
	}
	

	private void initDriveRecord() {
		try {
			NetTask task = goInitRecord(new NetTask.NetTaskCallback() {

				@Override
				public void onTaskFinish(Response res) {
					if (res != null) {
						int code = res.getInt("code");
						// Only code 1 is handled; any other code or a null reply leaves the list
						// empty and shows no message.
						if (code == 1) {
							String records = res.getString("records");
							List<TrackRecord> tracks = mJSBuilder.jsonToObjects(records, TrackRecord.class);
							if (tracks != null && tracks.size() >= 1) {
								mRecordList.setPullLoadEnable(true);
								for (TrackRecord tr : tracks) {
									tr.setBeginTime(TUTimeUtils
											.nowToShortTimeString(tr.getBegin()));
									tr.setEndTime(TUTimeUtils
											.nowToShortTimeString(tr.getEnd()));
						            tr.setDate(TUTimeUtils.nowToShortDateString(tr.getBegin()));
									mDatas.add(tr);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showL(context, "没有行驶记录");
							}
						}
					}
				}

				@Override
				public void onFail(int errorId, String strMsg) {
					ToastUtil.showS(getBaseContext(), "未查询到车辆轨迹信息");
				}

			});
			// Only the first load asks for the progress dialog; refresh and load-more close the
			// list's own indicators with stopRefresh and stopLoadMore.
			task.isShowDialog(true);

			task.taskStart();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化当日驾驶里程和本月里程
	 */
	private void initDistance() {

		String today = "0";
		
		if (mDeviceData != null) {
			// Today's distance comes from getTm and is formatted by MilesUtil. The month figure is
			// shown raw here and is replaced with the formatted KM text once onLayoutChange runs.
			today = MilesUtil.displayMiles(mDeviceData.getTm()+"");
			monthMiles = mDeviceData.getMileage()+"";
			mileage.setString1(monthMiles);
		} 
		mTodayDistanceTxt.setText(today);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onLayoutChange(final View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	
		//获得选中设备
		String  defaultDeviceId= TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
		DeviceDataBean defBean = DefaultInfoUtil.getDefaultDeviceInfo(this,defaultDeviceId);

		// Falls back to the stored info for the default device, or to an empty bean, so the
		// drawing below always has data.
		if(mDeviceData==null){
			if(defBean==null){
				defBean = new DeviceDataBean();
			}
			mDeviceData=defBean;
		}

		
		
		// 移除监听其本身
		v.removeOnLayoutChangeListener(this);
		mileage.setString1(MilesUtil.displayMiles(mDeviceData.getMileage())+"KM");
		mileage.setString2("KM");
		mileage.setString3("本月里程");
		mileage.setString1Color(0xffff6600); // 橘红色
		mileage.setString2Color(0xff000000); // 黑色
		mileage.setString3Color(0xff000000); // 黑色

		// Both rings get 100 minus the share that Utils.getOutterPersent computes from the mileage
		// against DEVICE_SUM_MILE; for example, a result of 30 gives 70 for each ring.
		int innerPercent = 100;
		int outerPercent = 100;
		if (mDeviceData != null) {
			innerPercent = 100 - Utils.getOutterPersent(
					mDeviceData.getMileage(), TuHuConfig.DEVICE_SUM_MILE);
			outerPercent = 100 - Utils.getOutterPersent(
					mDeviceData.getMileage(), TuHuConfig.DEVICE_SUM_MILE);
		}
		mileage.init(innerPercent, outerPercent, getResources().getDrawable(
				R.drawable.home_mileage_background),
				getResources().getDrawable(R.drawable.home_mileage_outter),
				getResources().getDrawable(R.drawable.home_mileage_inner));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, CheckTrackActivity.class);
		// getItemId returns the position, so the id is used as an index into mDatas.
		intent.putExtra(TRACK, mDatas.get((int) id));
		intent.putExtra("deviceNo", deviceNo);
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	private final class ListAdapter extends BaseAdapter {
		private List<TrackRecord> datas;
		LayoutInflater inflater;
		private Context context;

		public ListAdapter(List<TrackRecord> datas, Activity ac) {
			this.datas = datas;
			this.context = ac;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final TrackRecord track = datas.get(position);
			ViewHolder holder;
			// A new row view is inflated only when no recycled view is passed in; its holder keeps
			// the looked-up text views in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tracks_list_item, null);
				holder = new ViewHolder();
				holder.timeTxt = (TextView) convertView
						.findViewById(R.id.timeTxt);
				holder.distanceTxt = (TextView) convertView
						.findViewById(R.id.distanceTxt);

				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.dateTxt);
				
				holder.kindDayTxt = (TextView) convertView
						.findViewById(R.id.kindDayTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The label is reset first because a recycled row may still show the holiday of the
			// record it held before.
			holder.kindDayTxt.setText("");
			holder.kindDayTxt.setVisibility(View.GONE);		
			String holiday = getHoliday(TUTimeUtils.nowToDateString(track.getBegin()));
			holder.holiday=null;
			if(holiday!=null){
				holder.holiday=holiday;
				holder.kindDayTxt.setVisibility(View.VISIBLE);
				holder.kindDayTxt.setText(holder.holiday);
			}


			holder.timeTxt.setText(track.getBeginTime() + " - "+ track.getEndTime());
			// The distance is divided by 1000 before it goes to MilesUtil.keepTwo; for example,
			// 12345 is passed as 12.345.
			holder.distanceTxt.setText((MilesUtil.keepTwo((float)track.getDistance()/1000))+"");
			holder.dateTxt.setText(track.getDate());

			return convertView;
		}

		public class ViewHolder {
			public TextView timeTxt;
			public TextView distanceTxt;
			public TextView dateTxt;
			public TextView kindDayTxt;
			public String holiday;
		}
	}

	@Override
	public void onRefresh() {
		try {
			// Refresh asks for page 1 and replaces the list only if that page has records; an
			// empty or failed reply keeps the old rows and the index of the last page shown.
			int shownIndex = pIndex;
			// goInitRecord copies pIndex into the request when the request is built, so page 1 is
			// set only while building it, and the shown index is put back before the task starts.
			pIndex = 1;
			NetTask task = goInitRecord(new NetTask.NetTaskCallback() {

				@Override
				public void onTaskFinish(Response res) {
					if (res != null) {
						int code = res.getInt("code");
						if (code == 1) {
							String records = res.getString("records");
							List<TrackRecord> tracks = mJSBuilder.jsonToObjects(records, TrackRecord.class);
							if (tracks != null && tracks.size() >= 1) {
								// Once page 1 has loaded, later load-more calls continue from page
								// 2.
								pIndex = 1;
								mDatas.clear();
								for (TrackRecord tr : tracks) {
									tr.setBeginTime(TUTimeUtils
											.nowToShortTimeString(tr.getBegin()));
									tr.setEndTime(TUTimeUtils
											.nowToShortTimeString(tr.getEnd()));
									tr.setDate(TUTimeUtils.nowToShortDateString(tr.getBegin()));
		
									mDatas.add(tr);
								}
								adapter.notifyDataSetChanged();
								mRecordList.setPullLoadEnable(true);
							}
						}
					}
					// The header time and stopRefresh run for every finished reply, whether or not
					// it held records.
					mRecordList.mHeaderView.setTime(TUTimeUtils.nowToTimeString());
					mRecordList.stopRefresh();
				}

				@Override
				public void onFail(int errorId, String strMsg) {
					ToastUtil.showS(getBaseContext(), strMsg);
					mRecordList.stopRefresh();
				}

			});
			pIndex = shownIndex;
			task.taskStart();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mRecordList.stopRefresh();
		}
	}

	private NetTask goInitRecord(NetTask.NetTaskCallback ntc)
			throws UnsupportedEncodingException {
		NetTask task = new NetTask(context);
		RequestTrackBean trackBean = new RequestTrackBean();
		trackBean.setDeviceNo(deviceNo);
		trackBean.setpIndex(pIndex);
		trackBean.setpSize(pSize);
		task.setInqVal(trackBean, "/api/car/DriveRecordList");
		task.setCallBack(ntc);
		return task;
	}

	@Override
	public void onLoadMore() {
		try {
			// Advanced before goInitRecord because the request reads the field; a failed or refused
			// page is taken back, so the next load-more asks for it again.
			pIndex++;
			NetTask task = goInitRecord(new NetTask.NetTaskCallback() {

				@Override
				public void onTaskFinish(Response res) {
					if (res != null) {
						int code = res.getInt("code");
						if (code == 1) {
							String records = res.getString("records");
							List<TrackRecord> tracks = mJSBuilder.jsonToObjects(records, TrackRecord.class);
							if (tracks != null && tracks.size() >= 1) {
								for (TrackRecord tr : tracks) {
									tr.setBeginTime(TUTimeUtils
											.nowToShortTimeString(tr.getBegin()));
									tr.setEndTime(TUTimeUtils
											.nowToShortTimeString(tr.getEnd()));
									tr.setDate(TUTimeUtils.nowToShortDateString(tr.getBegin()));
									mDatas.add(tr);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showS(context, "已经没有了！");
								mRecordList.setPullLoadEnable(false);
							}
						} else {
							// A reply code other than 1 takes the page number back; an empty page
							// keeps the number and turns load-more off instead.
							pIndex--;
						}
					}
					mRecordList.stopLoadMore();
				}

				@Override
				public void onFail(int errorId, String strMsg) {
					ToastUtil.showS(getBaseContext(), strMsg);
					pIndex--;
					mRecordList.stopLoadMore();
				}

			});
			task.taskStart();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mRecordList.stopLoadMore();
		}
	}
	
	//判断假期
	private String getHoliday(String date) {
	    // The date must split on '-' into at least three parts: year, month and day. The solar key
	    // is month-day, and the lunar key comes from GpsLauar.
	    String[] dates = date.split("-");
		String solar = dates[1] + "-" + dates[2];
		String lunar = GpsLauar.getLunar(dates[0],dates[1],dates[2]);
		 
		String holiday= null;
		String lunarHoliday = Holidays.LUNAR_CALENDAR.get(lunar);
	    String solarHoliday = Holidays.SOLAR_CALENDAR.get(solar);
		 // When both calendars match, the result is the lunar name, a comma, then the solar name.
		 // With one match the result is that name alone, and with no match it is null.
		 if(lunarHoliday!=null||solarHoliday!=null){
			 if(lunarHoliday!=null){
				 holiday =lunarHoliday;
			 }
			 if(solarHoliday!=null){
				 // With a lunar name present, a comma is added before the solar name is appended.
				 // Without one, the solar name is appended to an empty string, so no comma
				 // appears.
				 holiday= holiday!=null?holiday+",":"";
				 holiday +=solarHoliday;
			 }
		 }
		 return holiday;
		
	}
}
