/*
 * Shows on an AMap map the GPS track recorded around a chosen video, with the stretch covering the
 * video drawn in red. initView checks the intent extras and starts AsyncDownloadTrack, which looks
 * for a track file whose name-encoded time range contains the video start, first in a local
 * gps_rec folder and then over FTP. On success it starts AsyncInitTrack, which parses the file
 * into polylines and shared fields (first and last points, distance, bounds). Its onPostExecute
 * draws them, adds markers and fills TrackInfoWindow. The my-location button separately turns on
 * the map's location layer, which drives activate, onLocationChanged and deactivate.
 */
package com.garmevia.mobile.gps;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.NavigateArrow;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.garmevia.comm.log.LogUtils;
import com.garmevia.ftpclient.Directory;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.LocationData;
import com.garmevia.mobile.gps.domain.TrackRecord;
import com.garmevia.mobile.gps.map.LocRouteListener;
import com.garmevia.mobile.util.DensityUtil;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.JSONBuilder;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.TUTimeUtils;
import com.garmevia.mobile.util.ToastUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class VideoTrackActivity extends BaseActivity implements LocationSource, AMapLocationListener,
		AMap.OnMapLoadedListener {

	/**
	 * Green used for every track segment; Line_Width is the stroke for segments opened after a
	 * cut-flag change and for the red video line.
	 */
	public static final int Line_Color = Color.parseColor("#03b011"),
			Arrow_Width = 8, Line_Width = 15;
	/**
	 * Line_width styles only the first track segment; ZOOM_CLEAR is the zoom used when centring on
	 * the user's location.
	 */
	private static final int Line_width = 20, ZOOM_CLEAR = 17;
	/**
	 * Padding used when the camera is fitted to the video bounds; initView replaces it with 100 dp
	 * converted to pixels.
	 */
	private int Bounds_Padding = 100;

	private Button myLocBtn, mZoomOut, mZoomIn;
	private ImageView mShowInfoWin;
	private LinearLayout mCloseTrackInfoWin;
	private MapView mMapView;
	private AMap aMap;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private List<NavigateArrowOptions> mArrowOps = new ArrayList<NavigateArrowOptions>();
	private List<NavigateArrow> mArrows = new ArrayList<NavigateArrow>();

	/**
	 * Positions for the start and end markers, set while the track file is parsed.
	 */
	private LatLng mFirstp;
	private LatLng mLastp;

	/**
	 * First and last parsed points of the whole file; their system times give the track duration.
	 */
	LocationData mDataFirst;
	LocationData mDataLast;

	String fileName;
	String deviceId;

	InfoUtil infoUtil = null;

	List<LocationData> mLocationDatas = new ArrayList<LocationData>();
	List<LatLng> mLLs = new ArrayList<LatLng>();

	JSONBuilder mJSBuilder = JSONBuilder.getBuilder();

	/**
	 * Bounds of the red video part, built in AsyncInitTrack and used to fit the camera.
	 */
	private LatLngBounds mFirstBounds;
	private TrackInfoWindow mTrackInfoWindow;
	private LocRouteListener routeListener;

	/**
	 * Video length in milliseconds from the intent; under 1000 closes the screen, otherwise
	 * AsyncInitTrack adds it to videoTime to get videoEndTime.
	 */
	long millseconds = 0;

	SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
	SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");
	SimpleDateFormat mOriginalFmt2 = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Video start in epoch milliseconds, rewritten by every analysisFile call; once a file
	 * matches, it holds the value from that last call.
	 */
	long videoTime = 0;
	long videoEndTime = 0;
	/**
	 * Sum in metres of straight-line steps between consecutive points of the whole file, not only
	 * the video part.
	 */
	double distance = 0;
	/**
	 * Track duration in milliseconds, last point's system time minus the first's.
	 */
	long time = 0;
	LogUtils mLog = LogUtils.getLogger(VideoTrackActivity.class);

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		super.setContentView(R.layout.activity_check_track);

		// All three extras are required; a missing deviceId or name, or a length under one second,
		// leaves the screen before the map or any task is created.
		fileName = getIntent().getStringExtra("name");
		millseconds = getIntent().getLongExtra("millSeconds", 0);
		deviceId = getIntent().getStringExtra("deviceId");
		if (deviceId == null || deviceId.length() < 1) {
			ToastUtil.showL(context, "选择的视频文件有误！");
			onBackPressed();
			return;
		} else if (fileName == null || fileName.length() < 1) {
			onBackPressed();
			return;
		} else if (millseconds < 1000) {
			ToastUtil.showL(context, "选择的视频太短！");
			onBackPressed();
			return;
		}
		infoUtil = InfoUtil.getInstance(context);
		Bounds_Padding = DensityUtil.dip2px(context, 100);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);// 此方法必须调用
		myLocBtn = (Button) findViewById(R.id.myLocBtn);
		mZoomOut = (Button) findViewById(R.id.zoomOutBtn);
		mZoomIn = (Button) findViewById(R.id.zoomInBtn);
		mCloseTrackInfoWin = (LinearLayout) findViewById(R.id.closeTrackInfo);
		mShowInfoWin = (ImageView) findViewById(R.id.showInfoWindow);
		
		mCloseTrackInfoWin.setOnClickListener(this);
		mShowInfoWin.setOnClickListener(this);
		
		mTrackInfoWindow = new TrackInfoWindow(findViewById(R.id.trackInfoView));

		mZoomOut.setOnClickListener(this);
		mZoomIn.setOnClickListener(this);
		myLocBtn.setOnClickListener(this);

		// The summary panel stays hidden until AsyncInitTrack has filled it.
		mTrackInfoWindow.invisible();
		setUpMap();
		// routeListener is built with aMap, so it must come after setUpMap.
		routeListener = new LocRouteListener(context, aMap);

		// Starts the lookup chain; AsyncInitTrack is launched from its onPostExecute only when a
		// file was found.
		new AsyncDownloadTrack(infoUtil).execute();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText(fileName);
	}

	/**
	 * 设置一些amap的属性
	 */
	public void setUpMap() {
		// The null check keeps a second call from re-reading the map and resetting its settings.
		// The location layer starts off and is turned on by the first press of myLocBtn.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.getUiSettings().setScaleControlsEnabled(false);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setCompassEnabled(true);
			aMap.setOnMapLoadedListener(this);

			aMap.setMyLocationEnabled(false);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();

		routeListener.registerSensorListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		routeListener.unRegisterSensorListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.myLocBtn:
			// On the first press this installs the marker style and makes this activity the
			// location source, which leads the map to call activate and start updates.
			if (!aMap.isMyLocationEnabled()) {
				MyLocationStyle myLocationStyle = new MyLocationStyle();
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.w_loc_marker));
				myLocationStyle.strokeColor(Color.BLACK);
				myLocationStyle.strokeWidth(5);
				aMap.setMyLocationStyle(myLocationStyle);
				aMap.setLocationSource(this);
				aMap.setMyLocationEnabled(true);
			}

			Location loc = aMap.getMyLocation();

			// Right after the first press there may be no fix yet, so getMyLocation can return
			// null and the camera then moves only on a later press.
			if (loc != null) {
				CameraUpdate currentUp = CameraUpdateFactory.newLatLngZoom(
						new LatLng(loc.getLatitude(), loc.getLongitude()),
						ZOOM_CLEAR);
				aMap.moveCamera(currentUp);
			}

			break;
		
		case R.id.zoomInBtn:
			CameraUpdate updateIn = CameraUpdateFactory.zoomIn();
			aMap.animateCamera(updateIn);
			break;
		case R.id.zoomOutBtn:
			CameraUpdate updateOut = CameraUpdateFactory.zoomOut();
			aMap.animateCamera(updateOut);
			break;
		case R.id.showInfoWindow:
			mTrackInfoWindow.visible();
			mShowInfoWin.setVisibility(View.GONE);
			break;
		case R.id.closeTrackInfo:
			mTrackInfoWindow.invisible();
			mShowInfoWin.setVisibility(View.VISIBLE);
			break;
		case R.id.closeVideoInfo:
			mShowInfoWin.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/** 显示轨迹信息 */
	class TrackInfoWindow {
		public View trackInfo;
		public TextView milesTxt, timeTxt, avspeedTxt, hurspeedTxt,
				hurMinSpeedTxt;

		public TrackInfoWindow(View view) {
			trackInfo = view;

			milesTxt = (TextView) trackInfo.findViewById(R.id.mailsTrackTxt);
			timeTxt = (TextView) trackInfo.findViewById(R.id.timeTrackTxt);
			avspeedTxt = (TextView) trackInfo
					.findViewById(R.id.avspeedTrackTxt);
			hurspeedTxt = (TextView) trackInfo
					.findViewById(R.id.hurspeedTrackTxt);
			hurMinSpeedTxt = (TextView) trackInfo
					.findViewById(R.id.hurMinSpeedTrackTxt);
		}

		public void invisible() {
			trackInfo.setVisibility(View.GONE);
		}

		public void visible() {
			trackInfo.setVisibility(View.VISIBLE);
		}

		/**
		 * Distance in metres becomes kilometres rounded by keepTwo, duration is end minus begin in
		 * seconds, and speed is 3600 times kilometres over seconds, using the already rounded
		 * distance; e.g. 12.5 km over 1800 s gives 25 km/h.
		 */
		public void init(TrackRecord info) {
			double distance = MilesUtil.keepTwo(info.getDistance() / 1000.0);
			milesTxt.setText(distance + "km");
			long begin = TUTimeUtils.timeStrToLong(info.getBegin());
			long end = TUTimeUtils.timeStrToLong(info.getEnd());
			long seconds = (end - begin) / 1000;
			timeTxt.setText(TUTimeUtils.secondsToString(seconds));
			avspeedTxt.setText(MilesUtil.keepTwo(3600.0 * distance / seconds)
					+ "km/h");
		}
	}

	/**
	 * Keeps the map's listener and creates the location manager only once, asking for updates at
	 * most every 2000 ms or every 10 m of movement.
	 */
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		// Removing updates before destroy stops callbacks to this activity; nulling the field lets
		// a later activate build a fresh manager.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;

		// Also stops the sensor listener registered in onResume, as onPause does.
		routeListener.unRegisterSensorListener();
	}

	/**
	 * Removes each arrow handle that addAllArrows created and empties the list, so using the two
	 * in pairs keeps arrows from piling up.
	 */
	public void removeAllArrows() {
		if (mArrows == null || mArrows.size() <= 0) {
			return;
		}
		for (NavigateArrow arrow : mArrows) {
			arrow.remove();
		}
		mArrows.clear();
	}

	/**
	 * Adds every stored option to the map and keeps the returned handles in mArrows; a second call
	 * without removeAllArrows draws each arrow again.
	 */
	public void addAllArrows() {
		if (mArrowOps == null || mArrowOps.size() <= 0) {
			return;
		}
		for (NavigateArrowOptions naOpts : mArrowOps) {
			mArrows.add(aMap.addNavigateArrow(naOpts));
		}
	}

	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/**
	 * Forwards each AMap fix to the map's listener so the my-location marker moves; fixes arriving
	 * after deactivate are dropped because mListener is null.
	 */
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(aMapLocation);
		}
	}

	@Override
	public void onMapLoaded() {
	}

	public class AsyncDownloadTrack extends
			AsyncTask<Object, Object, Message> {

		/**
		 * Result codes carried in Message.what from doInBackground to onPostExecute.
		 */
		static final int go_download = 1, not_connect = 2, not_exits = 3,
				not_match = 4, cut_connect = 5, download_failed = 6,
				download_succ = 7;
		InfoUtil mInfoUtil;

		public AsyncDownloadTrack(InfoUtil info) {
			mInfoUtil = info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInfoUtil.showInfo("正在下载轨迹文件，请稍等。。。");
		}

		@Override
		protected Message doInBackground(Object... params) {
			Message msg = new Message();

			// Local search first: the gps_rec listing is scanned from its end backwards and the
			// first file whose range contains the video start is returned without any network
			// access.
			Directory directory = FTPContext.getDirectoryById(deviceId);

			File localDir = directory.getMyLocalFilePath("/gps_rec/");

			File[] localFiles = localDir.listFiles();

			File result = null;
			for (int i = localFiles.length - 1; i >= 0; i--) {
				File temp = localFiles[i];

				if (analysisFile(temp.getName(), temp.lastModified())) {
					result = temp;
					break;
				}
			}

			if (result != null) {
				msg.what = download_succ;
				msg.obj = result;
				return msg;
			} else if (!FTPContext.isConnect()) {
				msg.what = not_connect;
				return msg;
			}
			FTPContext ftc = FTPContext.getInstances(context);
			FTPClient client = new FTPClient();
			File localFile = null;
			try {

				client.connect(FTPContext.ip, FTPContext.port);
				client.login("GarmeVia", FTPContext.TELE_DEVICENO);
				
				// 设备 FTP 个人设备根路径 
				String deviceRootDir = "yiershuo";
				
				FTPFile[] ftpFiles = client.list(deviceRootDir);

				FTPFile ftpf = null;
				// Same backward scan as the local one, over the server's names and modified dates.
				for (int i = ftpFiles.length - 1; i >= 0; i--) {
					FTPFile ftpFile = ftpFiles[i];

					if (analysisFile(ftpFile.getName(), ftpFile
							.getModifiedDate().getTime())) {
						ftpf = ftpFile;
						break;
					}
				}

				if (ftpf == null) {
					msg.what = not_exits;
					return msg;
				}

				// The file goes into ftc.directory's gps_rec folder; an existing file of that name
				// is reused without downloading.
				File dir = ftc.directory.getMyLocalFilePath("/gps_rec/");

				localFile = new File(dir, ftpf.getName());
				if (!localFile.exists()) {
					client.download(deviceRootDir + "/" + ftpf.getName(), localFile);
				}
				msg.what = download_succ;
				msg.obj = localFile;
			} catch (SocketException e) {
				msg.what = cut_connect;
				// A link dropped mid-download also leaves a partly written file, removed as below.
				if (localFile != null && localFile.exists()) {
					localFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = download_failed;
				// Removes a partly written file after a failed download so it is not picked up as
				// a local match next time.
				if (localFile != null && localFile.exists()) {
					localFile.delete();
				}
			} finally {
				try {
					// Runs on every path after the client is created, including the not_exits
					// return; a failure here is only printed.
					client.disconnect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);

			// On success the progress info stays up, because AsyncInitTrack changes its text and
			// dismisses it after drawing.
			if (result.what != download_succ)
				mInfoUtil.disMiss();
			switch (result.what) {
			case go_download:
				ToastUtil.showL(context, "已添加下载，请在下载列表查看！");
				break;
			case not_connect:
				ToastUtil.showL(context, "当前设备未连接热点！");
				break;
			case not_exits:
				ToastUtil.showL(context, "文件不存在或已被删除！");
				break;
			case not_match:
				ToastUtil.showL(context, "轨迹与设备不匹配！");
				break;
			case cut_connect:
				ToastUtil.showL(context, "服务连接断开，请重新连接！");
				break;
			case download_failed:
				ToastUtil.showL(context, "下载轨迹文件失败，请检查网络并重试！");
				break;
			case download_succ:
				ToastUtil.showL(context, "轨迹文件获取成功，正在初始化！");
				new AsyncInitTrack().execute((File) result.obj);
				break;
			}
		}

		/**
		 * Decides whether a track file covers the video start. The track name must split on
		 * underscores into at least three parts, the second and third parsed as yyyyMMddHHmmss
		 * begin and end, and both ends are exclusive. Sets videoTime as a side effect.
		 */
		public boolean analysisFile(String file, long date) {
			String pre = fileName.replace("V", "");
			String[] splits = pre.split("_");

			// The video name, stripped of its V characters, has its first three underscore parts
			// joined and cut at the first dot; a name shaped like Vyymmdd_hhmm_ss.ext gives the
			// twelve digits yymmddhhmmss for mOriginalFmt.
			String time = splits[0] + splits[1] + splits[2];

			int dotIndex = time.indexOf(".");
			time = time.substring(0, dotIndex);

			try {
				videoTime = mOriginalFmt.parse(time).getTime();
			} catch (ParseException e) {
				// When the video name does not parse, the candidate file's own date stands in as
				// the video start.
				videoTime = date;
			}

			splits = file.split("_");
			if (splits.length < 3)
				return false;

			long beginTime = 0;
			try {
				beginTime = mOriginalFmt2.parse(splits[1]).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}

			long endTime = 0;
			try {
				endTime = mOriginalFmt2.parse(splits[2]).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}

			// A video starting exactly at a file's begin or end time does not match.
			if (videoTime > beginTime && videoTime < endTime)
				return true;
			else {
				return false;
			}
		}
	}

	class AsyncInitTrack extends
			AsyncTask<File, Object, List<PolylineOptions>> {

		@Override
		protected List<PolylineOptions> doInBackground(File... params) {
			if (params.length < 1) {
				return null;
			}
			BufferedReader br = null;

			List<PolylineOptions> lines = null;

			// Window of track points that belong to the video, both ends in epoch milliseconds.
			videoEndTime = videoTime + millseconds;

			try {
				FileReader fr = new FileReader(params[0]);

				br = new BufferedReader(fr);

				LocationData lastData = null;
				LocationData ldata;
				String line;
				LatLng llTemp;

				// The bounds get only points in the video window plus the first point after it, so
				// the camera frames the red part rather than the whole track.
				LatLngBounds.Builder builder = LatLngBounds.builder();

				lines = new ArrayList<PolylineOptions>();

				LatLng lastLL = null;
				// lineTemp collects the current run of the full track; videoTemp collects the red
				// video overlay.
				PolylineOptions lineTemp = new PolylineOptions();
				PolylineOptions videoTemp = new PolylineOptions();

				lineTemp.color(Line_Color);
				lineTemp.width(Line_width);

				// Set once the first point after videoEndTime has been taken, so later points no
				// longer touch the red line or the bounds.
				boolean isStop = false;

				while ((line = br.readLine()) != null) {
					try {
						// Each file line is one JSON LocationData; a line that fails here is
						// logged and skipped without ending the read.
						ldata = mJSBuilder.jsonToObject(line,
								LocationData.class);
						mLocationDatas.add(ldata);
						llTemp = new LatLng(ldata.getmLatitude(),
								ldata.getmLongitude());
						mLLs.add(llTemp);

						// The first point only sets the start; distance and segment checks need a
						// previous point.
						if (lastData == null) {
							mFirstp = llTemp;
							mDataFirst = ldata;
						} else {
							float[] results = new float[1];
							AMapLocation.distanceBetween(lastLL.latitude,
									lastLL.longitude, llTemp.latitude,
									llTemp.longitude, results);

							distance += results[0];

							// A change of the cut flag closes the current polyline and opens one
							// starting at the previous point, so segments join without gaps;
							// flagged runs are dotted. Flags false,false,true,true,false give
							// solid over points 1–2, dotted over 2–4 and solid over 4–5, since
							// each new point is added after the split.
							if (lastData.getIsHaveCut()) {
								if (!ldata.getIsHaveCut()) {
									lines.add(lineTemp);

									lineTemp = new PolylineOptions();
									lineTemp.width(Line_Width);
									lineTemp.color(Line_Color);
									lineTemp.add(lastLL);
								}
							} else if (ldata.getIsHaveCut()) {
								lines.add(lineTemp);
								lineTemp = new PolylineOptions();
								lineTemp.color(Line_Color);
								lineTemp.width(Line_Width);
								lineTemp.setDottedLine(true);
								lineTemp.add(lastLL);
							}
						}

						lineTemp.add(llTemp);
						lastData = ldata;
						lastLL = llTemp;
						
						// Points at or before the video start only feed the full track.
						if (ldata.getmSystime() <= videoTime) {
							continue;
						}

						// Points up to the video end extend the red line and the bounds.
						if (ldata.getmSystime() <= videoEndTime) {
							builder.include(llTemp);
							videoTemp.add(llTemp);
							continue;
						}

						// The first point after the window is also taken so the red line reaches
						// past the video end.
						if (!isStop) {
							videoTemp.add(llTemp);
							builder.include(llTemp);
							isStop = true;
							
							builder.include(llTemp);
							videoTemp.add(llTemp);
						}

					} catch (Exception e) {
						mLog.d("跳过一个点，解析出错！", e);
						e.printStackTrace();
					}
				}

				// The still-open segment is stored only after the loop, and the red line is added
				// last, after every track segment.
				lines.add(lineTemp);
				videoTemp.color(Color.RED);
				videoTemp.width(Line_Width);
				lines.add(videoTemp);

				mLastp = lastLL;
				mDataLast = lastData;

				mFirstBounds = builder.build();

			} catch (Exception e) {
				e.printStackTrace();
				// Any read failure discards all lines, so onPostExecute draws nothing and just
				// dismisses the info.
				lines = null;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}
			return lines;
		}

		@Override
		protected void onPostExecute(List<PolylineOptions> result) {
			super.onPostExecute(result);
			if (infoUtil != null)
				infoUtil.setInfoText("正在初始化轨迹！");
			if (result == null || result.size() < 1) {
				if (infoUtil != null)
					infoUtil.disMiss();
				return;
			}
			for (PolylineOptions polylineOptions : result) {
				aMap.addPolyline(polylineOptions);
			}

			// Duration comes from the first and last points of the whole file, in milliseconds.
			time = mDataLast.getmSystime()
					- mDataFirst.getmSystime();

			// 设置起始位置
			MarkerOptions locMarkStart = new MarkerOptions();
			locMarkStart.position(mFirstp);
			locMarkStart.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.track_start));
			aMap.addMarker(locMarkStart);

			MarkerOptions locMarkEnd = new MarkerOptions();
			locMarkEnd.position(mLastp);
			locMarkEnd.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.track_end));
			aMap.addMarker(locMarkEnd);

			// Fits the camera to the video part found in doInBackground, with the dp-based
			// padding.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
					mFirstBounds, Bounds_Padding);

			aMap.moveCamera(update);
			
			// distance/1000 turns metres into kilometres and time/1000 turns milliseconds into
			// seconds.
			mTrackInfoWindow.milesTxt
					.setText(MilesUtil.keepTwo(distance / 1000) + "km");
			mTrackInfoWindow.timeTxt
					.setText(TUTimeUtils.secondsToString(time / 1000));

			// Metres times 3600 over milliseconds yields km/h: 5000 m over 1,800,000 ms gives
			// 5000*3600/1800000 = 10 km/h.
			mTrackInfoWindow.avspeedTxt.setText(MilesUtil
					.keepTwo(distance * 3600 / time) + "km/h");

			mTrackInfoWindow.visible();

			if (infoUtil != null)
				infoUtil.disMiss();
		}
	}
}
