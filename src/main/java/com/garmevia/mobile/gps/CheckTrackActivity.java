/*
 * Shows one recorded GPS trip on an AMap map and, on request, finds the dashcam videos on the
 * device's FTP server whose time window overlaps that trip, highlighting each video's stretch of
 * road. initView wires the views, creates the map and calls initTrack, which either reuses an
 * unzipped track file already on storage or downloads and unzips one through TrackRequestCallBack.
 * Both paths end in AsyncInitTrack, which parses the points into mLocationDatas, mDataFirst and
 * mDataLast and draws the polylines. ThumbnailTask depends on those fields: checkDataIn keeps only
 * overlapping thumbnails, filling mItems and mTrackVideos in step, and per-video lines and stats
 * go into mTrackInfos and mTrackLines. The gallery position then indexes those lists in moveToLine
 * and AsyncDownloadVideo.
 */
package com.garmevia.mobile.gps;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.garmevia.ftpclient.Directory;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.bean.LocationData;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.adapter.DisplayHandler;
import com.garmevia.mobile.gps.adapter.TrackAdapter;
import com.garmevia.mobile.gps.domain.TrackInfo;
import com.garmevia.mobile.gps.domain.TrackRecord;
import com.garmevia.mobile.gps.domain.TrackVideo;
import com.garmevia.mobile.gps.ftp.DownLoadItem;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.mobile.gps.map.LocRouteListener;
import com.garmevia.mobile.util.DensityUtil;
import com.garmevia.mobile.util.ExtendStorageHelper;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.JSONBuilder;
import com.garmevia.mobile.util.MilesUtil;
import com.garmevia.mobile.util.TUTimeUtils;
import com.garmevia.mobile.util.ToastUtil;
import com.garmevia.mobile.util.ZipUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the map's LocationSource, so the my-location layer is fed by
 * onLocationChanged(AMapLocation). It also listens for gallery selection, and mode records which
 * info window the show button should restore.
 */
@SuppressLint("SimpleDateFormat")
public class CheckTrackActivity extends BaseActivity implements LocationSource, AdapterView.OnItemSelectedListener, AMapLocationListener, AMap.OnMapLoadedListener {

	public static final int Line_Color = Color.parseColor("#03b011");
	/**
	 * The first track segment and the video highlight use Line_width (20); segments started after
	 * a cut transition in AsyncInitTrack use Line_Width (15).
	 */
	public static final int Line_Width = 15;
	private static final int Line_width =20;
	public static final int Arrow_Width = 8;
	public static final int Arrow_Distance = 1000;
	private static final int ZOOM_IN = 15;
	/**
	 * Zoom level used when the location button centres the camera on the user.
	 */
	private static final int ZOOM_CLEAR = 17;
	/**
	 * Stays null until ThumbnailTask runs; the entry at index i belongs to the TrackVideo at index
	 * i in mTrackVideos, because both are appended only when checkDataIn returns true.
	 */
	private List<DownLoadItem> mItems = null;
	/**
	 * Set to true as soon as a scan starts, so a second click cannot launch a second
	 * ThumbnailTask; onPostExecute then sets it to the scan result, so a failed scan can be
	 * retried.
	 */
	private boolean isLoad = false;

	private Button myLocBtn;
	private Button mZoomOut;
	private Button mZoomIn;
	private AMap aMap;
	private LocRouteListener routeListener;
	/**
	 * addAllArrows turns these options into map arrows and keeps them in mArrows, so that
	 * removeAllArrows can later take them off the map.
	 */
	private List<NavigateArrowOptions> mArrowOps = new ArrayList<NavigateArrowOptions>();
	private List<NavigateArrow> mArrows = new ArrayList<NavigateArrow>();
	/**
	 * Decides which info window the showInfoWindow button brings back; initAndShowGallery switches
	 * to VIDEO and closeVideoBtn switches back to TRACK.
	 */
	Mode mode = Mode.TRACK;
	InfoUtil infoUtil = null;
	/**
	 * Overwritten in initView from the configured device number; both FTP tasks compare it with
	 * the connected directory's deviceID before doing any work.
	 */
	public static String DEVICE_ID = "111";

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_check_track);
		DEVICE_ID = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
		// Leaves before the map and storage are set up, so with no device selected the activity
		// only closes.
		if (DEVICE_ID == null) {
			ToastUtil.showS(context, "未选择设备");
			this.onBackPressed();
			return;
		}
		infoUtil = InfoUtil.getInstance(context);
		// Turns 100 dp into pixels, so the padding around the track bounds looks the same on every
		// screen density; this replaces the field's initial value.
		Bounds_Padding = DensityUtil.dip2px(context, 100);
		mMapView = (MapView) findViewById(R.id.mapView);
		// The MapView needs the lifecycle forwarded from here on; onResume, onPause,
		// onSaveInstanceState and onDestroy pass it on.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写

		mVideoBtn = (Button) findViewById(R.id.checkVideoBtn);
		myLocBtn = (Button) findViewById(R.id.myLocBtn);
		mZoomOut = (Button) findViewById(R.id.zoomOutBtn);
		mZoomIn = (Button) findViewById(R.id.zoomInBtn);
		mCloseTrackInfoWin = (LinearLayout) findViewById(R.id.closeTrackInfo);
		mCloseVideoInfoWin = (LinearLayout) findViewById(R.id.closeVideoInfo);
		mCloseVideoInfoWin.setOnClickListener(this);

		mShowInfoWin = (ImageView) findViewById(R.id.showInfoWindow);

		mCloseTrackInfoWin.setOnClickListener(this);
		mShowInfoWin.setOnClickListener(this);
		mTrackInfoWindow = new TrackInfoWindow(findViewById(R.id.trackInfoView));
		mVideoInfoWindow = new VideoInfoWindow(findViewById(R.id.videoInfoView));
		mHeadVideo = findViewById(R.id.headVideo);

		mCloseBtn = (Button) findViewById(R.id.closeVideoBtn);
		mCloseBtn.setOnClickListener(this);

		mZoomOut.setOnClickListener(this);
		mZoomIn.setOnClickListener(this);
		// The trip summary is shown first; the video window stays hidden until the gallery opens.
		mTrackInfoWindow.visible();
		mVideoInfoWindow.invisible();
		mVideoInfoWindow.downLoadBtn.setOnClickListener(this);

		myLocBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		// setUpMap has to run first because it creates aMap, which LocRouteListener receives.
		setUpMap();
		routeListener = new LocRouteListener(context, aMap);
		// Track loading needs external storage; without it only a toast is shown and no track is
		// drawn.
		if (!ExtendStorageHelper.initialSDDirectory()) {
			ToastUtil.showL(context, "没有SDCard!");
		} else {

			mDirectory = new Directory();
			// The directory is set up generically here, and initTrack narrows it to the device
			// with initMyDir before building paths.
			mDirectory.init(null);

			initTrack();
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("轨迹");
	}

	/**
	 * 设置一些amap的属性
	 */
	public void setUpMap() {
		// The guard means repeated calls reuse the same map and keep the listeners set the first
		// time.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.getUiSettings().setScaleControlsEnabled(false);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setCompassEnabled(true);
			aMap.setOnMapLoadedListener(this);
			// The my-location layer stays off until the location button is pressed.
			aMap.setMyLocationEnabled(false);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	/** 根据传递过来的轨迹记录对象初始化路径 */
	public void initTrack() {
		// The trip arrives as a serializable intent extra named "track"; without it the activity
		// closes.
		TrackRecord track = (TrackRecord) this.getIntent().getSerializableExtra("track");
		if (track == null) {
			Toast.makeText(context, "没有轨迹信息", Toast.LENGTH_SHORT).show();
			this.onBackPressed();
			return;
		} else {
			mDirectory.initMyDir(DEVICE_ID);
			mTrackInfoWindow.init(track);
			String url = track.getUrl();
			String fileName = getUrlFileName(url);
			HttpUtils http = new HttpUtils();
			infoUtil.showInfo("正在下载轨迹请稍等");
			// The cache is a directory named after the URL's file name under /gps_rec. For a URL
			// ending in "/t1.zip" the code checks "<dir>/gps_rec/t1.zip"; if it holds a file, that
			// file is parsed. Otherwise the download goes to "<dir>/gps_rec/t1.zip.zip" and is
			// unzipped into the checked directory.
			if (mDirectory.isInitSucc) {
				File file = mDirectory.getMyLocalFilePath("/gps_rec/" + fileName);
				if (file.exists()) {
					File[] files = file.listFiles();
					if (files.length > 0) {
						infoUtil.setInfoText("开始读取文件");
						// Only the first entry in the cached directory is read as the track.
						new AsyncInitTrack().execute(files[0]);
						return;
					}
				}
				http.download(url, file.getAbsolutePath() + ".zip", new TrackRequestCallBack(file.getAbsolutePath()));
			} else {
				ToastUtil.showL(context, "未检测到SDcard!");
			}

		}

	}

	/** 实现轨迹下载的回调 */
	private class TrackRequestCallBack extends RequestCallBack<File> {
		/**
		 * Target directory for extraction, which is also the cache directory that initTrack checks
		 * next time.
		 */
		private String filePath;

		public TrackRequestCallBack(String path) {
			filePath = path;
		};

		@Override
		public void onFailure(HttpException error, String msg) {
			// On a failed download the progress dialog is dismissed before the toast appears.
			infoUtil.disMiss();
			ToastUtil.showL(CheckTrackActivity.this.context, "下载失败" + msg);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			File zipFile = responseInfo.result;
			infoUtil.setInfoText("请求成功，正在处理文件");
			try {
				ZipUtils.upZipFile(zipFile, filePath);
				// The archive is deleted once it is extracted; only the unpacked directory is kept
				// as the cache.
				zipFile.delete();
				File file = new File(filePath);
				if (!file.exists()) {
					infoUtil.setInfoText("解压出错,处理失败");
				} else {
					File[] files = file.listFiles();
					if (files.length < 1) {
						infoUtil.setInfoText("解压出错,处理失败");
					} else {
						// As with the cached path, only the first extracted file becomes the
						// track.
						File sourceFile = files[0];
						infoUtil.setInfoText("开始读取文件");
						new AsyncInitTrack().execute(sourceFile);
					}
				}

			} catch (Exception e) {
				// An extraction error dismisses the dialog after the error text is set.
				e.printStackTrace();
				infoUtil.setInfoText("解压出错,处理失败");
				infoUtil.disMiss();
			}

		}

	}

	/**
	 * 截取URL中最后一个"/"之后的文件名
	 */
	public String getUrlFileName(String url) {
		String result = null;
		int pos = url.lastIndexOf("/");
		if (pos > 0) {
			result = url.substring(pos + 1, url.length());
		}

		return result;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The sensor listener is registered while the activity is in the foreground and released
		// again in onPause.
		routeListener.registerSensorListener();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		routeListener.unRegisterSensorListener();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers initView returning early, before mMapView has been assigned.
		if (mMapView != null) mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.myLocBtn:

			// The first press enables the layer with a custom icon and sets this class as its
			// LocationSource, which makes the map call activate. Later presses only recentre the
			// camera.
			if (!aMap.isMyLocationEnabled()) {
				// 自定义系统定位蓝点
				MyLocationStyle myLocationStyle = new MyLocationStyle();
				// 自定义定位蓝点图标
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.w_loc_marker));
				// 自定义精度范围的圆形边框颜色
				myLocationStyle.strokeColor(Color.BLACK);
				// 自定义精度范围的圆形边框宽度
				myLocationStyle.strokeWidth(5);
				aMap.setMyLocationStyle(myLocationStyle);
				aMap.setLocationSource(this);
				aMap.setMyLocationEnabled(true);
			}
			// getMyLocation stays null until a first fix arrives; until then the press does not
			// move the camera.
			Location loc = aMap.getMyLocation();
			if (loc != null) {
				CameraUpdate currentUp = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc
						.getLongitude()), ZOOM_CLEAR);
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
		case R.id.checkVideoBtn:
			// The first press starts the FTP scan; after a successful scan, presses reuse mItems
			// and reopen the gallery without scanning again.
			if (!isLoad) {
				ThumbnailTask dlLoader = new ThumbnailTask();
				dlLoader.execute();
				isLoad = true;
			} else {
				this.initAndShowGallery();
			}
			break;
		case R.id.showInfoWindow:
			if (mode == Mode.TRACK) {
				mTrackInfoWindow.visible();
			} else {
				mVideoInfoWindow.visible();
			}
			mShowInfoWin.setVisibility(View.GONE);
			break;
		case R.id.closeTrackInfo:
			mTrackInfoWindow.invisible();
			mShowInfoWin.setVisibility(View.VISIBLE);
			break;
		case R.id.downloadVideobtn:
			// The gallery position indexes mTrackVideos directly, because the gallery adapter is
			// backed by mItems, which grows in step with mTrackVideos.
			int pos = mVidoeGallery.getSelectedItemPosition();
			TrackVideo video = this.mTrackVideos.get(pos);
			new AsyncDownloadVideo(InfoUtil.getInstance(this.context)).execute(video.getFileName());
			break;
		case R.id.closeVideoInfo:
			mVideoInfoWindow.invisible();
			mShowInfoWin.setVisibility(View.VISIBLE);
			break;
		case R.id.closeVideoBtn:
			mHeadVideo.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.VISIBLE);
			// Closing the video view frames the whole trip again with 20 px padding and removes
			// the red highlight.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(mFirstBounds, 20);
			this.moveCamera(update);
			if (mLastLine != null) {
				mLastLine.remove();
			}
			mVideoInfoWindow.invisible();
			mTrackInfoWindow.visible();
			mode = Mode.TRACK;
			break;
		}
	}

	/**
	 * The map's callback, set in activate and cleared in deactivate; fixes are forwarded only
	 * while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * The platform-style location callbacks do nothing; fixes arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Only one manager is created. It requests "lbs" fixes at least 2000 ms or 10 m apart,
		// with GPS enabled.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);
			mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// The manager is destroyed and then nulled, so the next activate builds a fresh one.
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
		// The sensor listener registered in onResume is released here as well as in onPause.
		routeListener.unRegisterSensorListener();
	}

	private int Bounds_Padding = 100;

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);
			// The latest fix is also kept in currentLoc.
			currentLoc = amapLocation;
		}
	}

	private AMapLocation currentLoc;

	/** 移动地图在地图上的经纬度边界点 */
	private void moveCamera(CameraUpdate update) {

		// Animates rather than jumps, so moving between video highlights is shown as a transition.
		aMap.animateCamera(update);
	}

	/** 文件名字的前缀和后缀 */
	String mTrackVPreffix = "V";
	String mTrackVSuffix = ".mp4";
	String mTrackTsuffix = ".jpg";
	boolean mapLoaded = false;

	@Override
	public void onMapLoaded() {
		mapLoaded = true;
	}

	Matrix matrix = new Matrix();
	int mAdd = 0;
	int mSlow = 0;
	JSONBuilder mJSBuilder = JSONBuilder.getBuilder();
	/** 从服务器端获取文件可以用到的时间格式 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyMMddHHmmss");
	/** 用于显示录像文件的开始时间的格式 */
	SimpleDateFormat mShowDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Directory mDirectory;
	/**
	 * First and last parsed points of the trip; checkDataIn matches nothing until both are set by
	 * AsyncInitTrack.
	 */
	LocationData mDataFirst;
	LocationData mDataLast;

	/** 将录像文件对应的轨迹路线线和录像文件批量处理并存储 */

	List<TrackVideo> mTrackVideos = new ArrayList<TrackVideo>();
	/**
	 * Filled only for videos that have at least one track point strictly inside their time window;
	 * other videos are flagged with setHaveTrack(false) and get no entry here.
	 */
	HashMap<TrackVideo, TrackInfo> mTrackInfos = new HashMap<TrackVideo, TrackInfo>();
	HashMap<TrackVideo, PolylineOptions> mTrackLines = new HashMap<TrackVideo, PolylineOptions>();

	/** 从服务器获取视频和缩略图的线程，同时实现视频对应轨迹的处理 */
	private class ThumbnailTask extends AsyncTask<Object, Object, Object> {

		/**
		 * A per-task dialog reference that shadows the activity's infoUtil.
		 */
		InfoUtil infoUtil;

		public ThumbnailTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			infoUtil = InfoUtil.getInstance(context);
			infoUtil.showInfo("正在检查连接");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread; stages are reported as integer codes through
			// publishProgress.
			return getTrackAndVideo();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result is always the Boolean returned by getTrackAndVideo.
			boolean isOk = (Boolean) result;
			if (isOk) {
				initAndShowGallery();
			}
			infoUtil.disMiss();
			isLoad = isOk;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Keys 1 to 3 only update the progress text. Keys 4 to 7 are published just before
			// getTrackAndVideo returns false and say why the scan stopped.
			if (values.length >= 1) {
				int key = (Integer) values[0];
				switch (key) {
				case 1:
					infoUtil.setInfoText("连接服务器成功");
					break;
				case 2:
					infoUtil.setInfoText("正在扫描文件");
					break;
				case 3:
					infoUtil.setInfoText("正在下载缩略图");
					break;
				case 4:
					infoUtil.setInfoText("未检测到SDCard停止下载");
					ToastUtil.showS(context, "没有连接设备热点，请先连接热点再来尝试");
					break;
				case 5: {
					infoUtil.setInfoText("没有连接设备热点，请先连接热点再来尝试");
					ToastUtil.showS(context, "没有连接设备热点，请先连接热点再来尝试");
				}
					break;
				case 6: {
					infoUtil.setInfoText("没有与当前轨迹对应的视频");
					ToastUtil.showS(context, "没有与当前轨迹对应的视频");
				}
					break;
				case 7:
					ToastUtil.showS(context, "轨迹与设备不匹配");
				}
			}
		}

		/** 在这里需要解析当前的轨迹文件来分析视频对应的轨迹路线 */
		private boolean getTrackAndVideo() {

			// Storage is checked before any FTP work, because thumbnails are saved locally.
			if (!ExtendStorageHelper.initialSDDirectory()) {
				publishProgress(4);
				return false;
			}
			try {
				if (!FTPContext.isConnect()) {
					publishProgress(5);
					return false;
				} else {
					if (!GFtpUtils.init(context)) {
						publishProgress(5);
						return false;
					}
					FTPContext ftc = FTPContext.getInstances(context);
					// Stops when the connected device is not the one this track belongs to.
					if (!ftc.directory.deviceID.equals(DEVICE_ID)) {
						publishProgress(7);
						return false;
					}

					publishProgress(1);
					// Lists the thumbnail folder on the shared client; each thumbnail's name
					// encodes a video's start time and length.
					GFtpUtils.mFtpClient.changeDirectory("/.thumbnail");
					FTPFile[] ftpFiles = GFtpUtils.mFtpClient.list();
					List<FTPFile> ftpList = new ArrayList<FTPFile>();
					for (FTPFile ftpFile : ftpFiles) {
						ftpList.add(ftpFile);
					}
					// Sorting by modified time, oldest first, makes videos join mTrackVideos in
					// time order.
					Collections.sort(ftpList, COMPARATOR_TIME);
					publishProgress(2);
					mItems = new ArrayList<DownLoadItem>();
					// Cleared before rescanning so that repeated scans do not stack duplicate
					// videos; mItems is replaced for the same reason.
					mTrackVideos.clear();
					if (ftpFiles.length < 1) {
						publishProgress(6);
						return false;
					}
					for (int i = 0; i < ftpList.size(); i++) {
						if (ftpList.get(i).getType() != FTPFile.TYPE_DIRECTORY) {
							String fileName = ftpList.get(i).getName();
							// replace removes every "V" and ".jpg" in the name, not only the
							// leading and trailing ones.
							fileName = fileName.replace(mTrackVPreffix, "");
							fileName = fileName.replace(mTrackTsuffix, "");
							String[] splits = fileName.split("_");
							// Names with fewer than four parts cannot carry a start time and a
							// length, so they are skipped.
							if (splits.length < 4)
								continue;
							// checkDataIn appends the TrackVideo itself when it returns true,
							// which keeps this item aligned with mTrackVideos.
							if (checkDataIn(splits)) {
								DownLoadItem item = new DownLoadItem();
								item.setmFileName(ftpList.get(i).getName());
								item.setmPath("/.thumbnail");
								// The local file is where the adapter can cache this thumbnail,
								// under the FTP context's device directory.
								File localFile = FTPContext.getInstances(context).directory
										.getMyLocalFilePath("/.thumbnail/" + ftpList.get(i).getName());
								item.setmLocalFile(localFile);
								item.setmDeviceNo(DEVICE_ID);
								mItems.add(item);
							}
						}
					}
					if (!ExtendStorageHelper.initialSDDirectory()) {
						publishProgress(4);
						return false;
					}
					publishProgress(3);

					/** 开始对视频进行分析处理 */
					if (mTrackVideos.size() > 0) {

						for (TrackVideo video : mTrackVideos) {
							// Per video, distance builds up in metres between consecutive
							// in-window points, and the bounds builder frames only those points.
							double distance = 0;
							LocationData lastData = null;
							LocationData firstData = null;
							PolylineOptions loptions = new PolylineOptions();
							LatLngBounds.Builder builder = LatLngBounds.builder();
							// Each video's scan starts at the first point, so videos that overlap
							// (an event inside a recording) each find their own points.
							for (int j = 0; j < mLocationDatas.size(); j++) {
								LocationData locData = mLocationDatas.get(j);
								// Strict comparisons leave out points stamped exactly at the
								// video's begin or end time.
								if (locData.getmSystime() > video.getBeginTime()
										&& locData.getmSystime() < video.getEndTime()) {
									LatLng ll = new LatLng(locData.getmLatitude(), locData.getmLongitude());
									loptions.add(ll);
									// The first matching point becomes firstData; each later one
									// adds its distance from the previous matching point.
									if (lastData == null) {
										firstData = locData;
									} else {
										float[] dis = new float[1];
										AMapLocation.distanceBetween(lastData.getmLatitude(), lastData.getmLongitude(),
												locData.getmLatitude(), locData.getmLongitude(), dis);
										distance += dis[0];
									}
									builder.include(ll);
									lastData = locData;
								}
								// The scan stops at the first point past this video's end.
								if (locData.getmSystime() > video.getEndTime()) {
									break;
								}
							}
							// No point inside the window means no line or stats are stored for
							// this video.
							if (firstData == null || lastData == null) {
								video.setHaveTrack(false);
							} else {
								TrackInfo tInfo = new TrackInfo();
								// Distance is rounded to kilometres, and speed uses the rounded
								// value. For example, 1500 m over 180 s gives 1.5 km and 1.5 ×
								// 3600 / 180 = 30 km/h.
								tInfo.setDistance(MilesUtil.keepTwo(distance / 1000));
								long time = (lastData.getmSystime() - firstData.getmSystime()) / 1000;
								double speed = tInfo.getDistance() * 3600 / time;
								tInfo.setTime(TUTimeUtils.secondsToString(time));
								tInfo.setSpeed(MilesUtil.keepTwo((float) (speed)));
								// Building is safe here because firstData being set means at least
								// one point was included.
								LatLngBounds bounds = builder.build();
								tInfo.setBounds(bounds);
								mTrackInfos.put(video, tInfo);
								mTrackLines.put(video, loptions);
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure during listing or parsing, including a bad duration field from
				// checkDataIn, is reported as code 6 and ends the scan.
				publishProgress(6);
				return false;
			}
			return true;
		}

	}

	/**
	 * 实现了初始化轨迹的线路
	 */
	public class AsyncInitTrack extends AsyncTask<File, Object, List<PolylineOptions>> {

		@Override
		protected List<PolylineOptions> doInBackground(File... params) {
			if (params.length < 1)
				return null;
			BufferedReader br = null;
			try {
				// The file holds one JSON LocationData per line.
				br = new BufferedReader(new FileReader(params[0]));
				String line;
				LocationData lastData = null;
				LatLng lastLL = null;
				LatLngBounds.Builder builder = LatLngBounds.builder();
				List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
				PolylineOptions lineTemp = new PolylineOptions();
				lineTemp.color(Line_Color);
				lineTemp.width(Line_width);

				while ((line = br.readLine()) != null) {
					try {
						// A line that fails to parse is logged and skipped; lastData stays on the
						// previous good point, so segments still join up.
						LocationData ldata = mJSBuilder.jsonToObject(line, LocationData.class);

						mLocationDatas.add(ldata);
						LatLng llTemp = new LatLng(ldata.getmLatitude(), ldata.getmLongitude());
						mLLs.add(llTemp);
						builder.include(llTemp);
						// Segments switch on each change of the cut flag. Each new segment starts
						// at the previous point, so consecutive segments share an endpoint. Flags
						// F,F,T,T,F give a solid [p1,p2], a dotted [p2,p3,p4] and a solid [p4,p5].
						// The first segment is created solid whatever the first point's flag is.
						if (lastData == null) {
							mFirstp = llTemp;
							mDataFirst = ldata;
						} else if (lastData.getIsHaveCut()) {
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
						lineTemp.add(llTemp);
						lastData = ldata;
						lastLL = llTemp;
					} catch (Exception e) {
						Log.e("CheckTrackActivity", "跳过一个点，解析出错", e);
						e.printStackTrace();
					}
				}
				// The segment still open when the file ends is added here.
				lines.add(lineTemp);
				mLastp = lastLL;
				mDataLast = lastData;
				mFirstBounds = builder.build();
				return lines;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(List<PolylineOptions> result) {
			super.onPostExecute(result);
			infoUtil.setInfoText("正在初始化轨迹！");
			// Null or empty results just close the dialog.
			if (result == null || result.size() < 1) {
				infoUtil.disMiss();
				return;
			}
			for (PolylineOptions polylineOptions : result) {
				aMap.addPolyline(polylineOptions);
			}
			MarkerOptions locMarkStart = new MarkerOptions();
			// Start and end markers sit on the first and last successfully parsed points.
			locMarkStart.position(mFirstp);
			locMarkStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_start));
			aMap.addMarker(locMarkStart);
			MarkerOptions locMarkEnd = new MarkerOptions();
			locMarkEnd.position(mLastp);
			locMarkEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_end));
			aMap.addMarker(locMarkEnd);
			// Jumps without animation to frame the whole trip, padded by the density-scaled
			// Bounds_Padding.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(mFirstBounds, Bounds_Padding);
			aMap.moveCamera(update);
			infoUtil.disMiss();
		}

	}

	/**
	 * Lets a view inside a RelativeLayout be dragged by its margins. DOWN stores the
	 * finger-to-margin offset; for example, raw X 300 with leftMargin 250 gives _xDelta 50, so
	 * moving to 400 sets leftMargin 350. A negative x or y is replaced by 50, and a vertical
	 * offset above 100 becomes 50. Any MOVE clears isClick, so lifting after a drag does not fire
	 * a click.
	 */
	private class InfoOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int X = (int) event.getRawX();
			final int Y = (int) event.getRawY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				isClick = true;
				break;
			case MotionEvent.ACTION_UP:
				if (isClick) {
					v.performClick();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
				RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(layoutParams.width,
						layoutParams.height);
				int x = X - _xDelta;
				if (x < 0) {
					x = 50;
				}
				if (_yDelta > 100) {
					_yDelta = 50;
				}
				int y = Y - _yDelta;
				if (y < 0) {
					y = 50;
				}

				ly.leftMargin = x;
				ly.topMargin = y;
				v.setLayoutParams(ly);
				isClick = false;
				break;
			}
			return true;
		}
	}

	/**
	 * Drag state shared by InfoOnTouchListener across touch events.
	 */
	int _xDelta = 0;
	int _yDelta = 0;
	boolean isClick = true;
	boolean isFirst = true;

	/**
	 * Expects a TrackInfo and an Integer index as parameters and lists /drive_record on the shared
	 * client when it is connected. It returns null in every case, and onPostExecute only calls
	 * super.
	 */
	public class AsyncGetFileSize extends AsyncTask<Object, Object, Object> {

		TrackInfo info;
		int index;

		@Override
		protected Object doInBackground(Object... params) {
			if (params.length >= 1) {
				info = (TrackInfo) params[0];
				index = (Integer) params[1];

				try {
					if (GFtpUtils.isConnect()) {
						GFtpUtils.mFtpClient.changeDirectory("/drive_record");
						GFtpUtils.mFtpClient.list();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

	}

	/** 记录设置当前的轨迹路线 */
	private Polyline mLastLine;
	/** 记录当前的view */
	private View mLastVideo;

	/**
	 * 实现了两个功能，加载视频和缩略图的列表，切换显示轨迹
	 */
	public void initAndShowGallery() {

		// Also reached when the scan found no overlapping videos, since mItems is then empty.
		if (mItems == null || mItems.size() < 1) {
			ToastUtil.showL(context, "没有与此轨迹对应的视频！");
			return;
		}

		// The gallery and its adapter are created only once. Later openings re-highlight the
		// currently selected item directly through moveToLine.
		if (mVidoeGallery == null) {
			mVidoeGallery = (Gallery) findViewById(R.id.videoGallery);
			TrackAdapter adapter = new TrackAdapter(context, mItems, new DisplayHandler(context));
			mVidoeGallery.setAdapter(adapter);
			mVidoeGallery.setCallbackDuringFling(false);
			mVidoeGallery.setOnItemSelectedListener(this);
		} else {
			int pos = mVidoeGallery.getSelectedItemPosition();
			moveToLine(pos);
		}
		mHeadVideo.setVisibility(View.VISIBLE);
		mVideoBtn.setVisibility(View.GONE);
		mTrackInfoWindow.invisible();
		mVideoInfoWindow.visible();
		mode = Mode.VIDEO;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Shrinks the previous item back to 140×80 dp and enlarges the selected one to 160×90 dp.
		if (mLastVideo != null) {
			ImageView iv = (ImageView) mLastVideo.findViewById(R.id.image);
			ViewGroup.LayoutParams lastParams = iv.getLayoutParams();
			lastParams.height = DensityUtil.dip2px(context, 80);
			lastParams.width = DensityUtil.dip2px(context, 140);
			iv.setLayoutParams(lastParams);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.height = DensityUtil.dip2px(context, 90);
		params.width = DensityUtil.dip2px(context, 160);
		iv.setLayoutParams(params);
		mLastVideo = view;

		moveToLine(position);
	}

	/** 将View移动到指定的轨迹 */
	private void moveToLine(int position) {
		// Removing the old highlight first keeps at most one red line on the map.
		if (mLastLine != null) {
			mLastLine.remove();
			mLastLine = null;
		}
		TrackVideo video = mTrackVideos.get(position);
		TrackInfo info = mTrackInfos.get(video);
		if (video.isHaveTrack()) {
			PolylineOptions popt = mTrackLines.get(video);
			// At least two points are needed to draw a line; a video with a single matching point
			// only gets the toast.
			if (popt.getPoints().size() > 1) {
				mBounds = info.getBounds();
				// The stored options object is restyled each time before it is added to the map.
				popt.color(Color.RED);
				popt.width(Line_width);
				mLastLine = aMap.addPolyline(popt);
				CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(mBounds, Bounds_Padding);
				moveCamera(camera);
			} else {
				ToastUtil.showL(context, "此视频未找到轨迹信息!");
			}
		} else {
			ToastUtil.showL(context, "此视频未找到轨迹信息!");
		}
		// The video window is updated even when the video has no track, and then shows placeholder
		// values.
		mVideoInfoWindow.init(video);
	}

	/** 删除所有显示的方向 */
	public void removeAllArrows() {
		// Clears the list after removing the arrows, so a second call does nothing.
		if (mArrows == null || mArrows.size() <= 0)
			return;
		for (NavigateArrow arrow : mArrows) {
			arrow.remove();
		}
		mArrows.clear();
	}

	/** 添加所有方向箭头 */
	public void addAllArrows() {

		if (mArrowOps == null || mArrowOps.size() <= 0)
			return;
		for (NavigateArrowOptions naOpts : mArrowOps) {
			// Each added arrow is kept so that removeAllArrows can take it off later.
			mArrows.add(aMap.addNavigateArrow(naOpts));
		}
	}

	/** 下载视频的异步线程 */
	public class AsyncDownloadVideo extends AsyncTask<Object, Object, Object> {

		/**
		 * The dialog is supplied by the caller and shown from onPreExecute.
		 */
		InfoUtil mInfoUtil;

		public AsyncDownloadVideo(InfoUtil info) {
			mInfoUtil = info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInfoUtil.showInfo("正在准备下载视频文件");
		}

		/**
		 * Result codes returned from doInBackground and turned into toasts in onPostExecute.
		 */
		static final int go_download = 1;
		static final int not_connect = 2;
		static final int not_exits = 3;
		static final int not_match = 4;
		static final int cut_connect = 5;

		@Override
		protected Object doInBackground(Object... params) {
			if (params.length < 1)
				return not_exits;
			if (!FTPContext.isConnect()) {
				return not_connect;
			}
			FTPContext ftc = FTPContext.getInstances(context);
			if (!ftc.directory.deviceID.equals(DEVICE_ID)) {
				return not_match;
			}
			String fileName = params[0].toString();
			// Uses its own FTPClient rather than the shared GFtpUtils client; it is connected to
			// FTPContext's host and port and disconnected in finally on every path.
			FTPClient client = new FTPClient();
			try {
				client.connect(FTPContext.ip, FTPContext.port);
				client.login("GarmeVia", FTPContext.TELE_DEVICENO);
				client.changeDirectory("/drive_record");
				FTPFile[] ffs = client.list();
				FTPFile ftpf = null;
				// Looks for an exact match with the .mp4 name built by checkDataIn.
				for (FTPFile ftpFile : ffs) {
					if (ftpFile.getName().equals(fileName)) {
						ftpf = ftpFile;
						break;
					}
				}
				if (ftpf == null)
					return not_exits;
				else {
					Async_record ar = new Async_record();
					MyFTPFile ftpFile = new MyFTPFile();
					ftpFile.file = ftpf;
					ftpFile.path = "/drive_record/" + ftpf.getName();
					ar.setMyFtpFile(ftpFile);
					List<Async_record> ars = new ArrayList<Async_record>();
					ars.add(ar);
					// Only queues the file with FTPContext's download list; the transfer itself
					// happens there.
					FTPContext.getInstances(context).addToDownList(ars, null, null, 1000);
					return go_download;
				}
			} catch (SocketException e) {
				// A dropped connection maps to cut_connect; any other exception falls through to
				// not_exits after the finally block runs.
				return cut_connect;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					// disconnect(true) sends QUIT before closing; an error while disconnecting is
					// only logged.
					client.disconnect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return not_exits;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mInfoUtil.disMiss();
			// The result is always one of the five Integer codes from doInBackground.
			int code = (Integer) result;
			switch (code) {
			case go_download:
				ToastUtil.showL(context, "已添加下载，请在下载列表查看");
				break;
			case not_connect:
				ToastUtil.showL(context, "当前设备未连接热点");
				break;
			case not_exits:
				ToastUtil.showL(context, "文件不存在或已被删除");
				break;
			case not_match:
				ToastUtil.showL(context, "轨迹与设备不匹配");
				break;
			case cut_connect:
				ToastUtil.showL(context, "服务连接断开，请重新连接");
			}
		}

	}

	/**
	 * A video matches when its start or its end falls within the trip's first-to-last systime,
	 * bounds included; one that starts before the trip and ends after it matches neither test. For
	 * example, with the trip spanning T to T+600000 ms, a video starting at T−30000 with length 60
	 * ends at T+30000 and is kept. A matched video is added to mTrackVideos here.
	 */
	public boolean checkDataIn(String[] splits) {
		try {
			Date begin = mDateFormat.parse(splits[0] + splits[1] + splits[2]);
			long ms = Integer.parseInt(splits[3]) * 1000;
			long beginTime = begin.getTime();
			Date end = new Date(begin.getTime() + ms);
			long endTime = end.getTime();
			if (mDataFirst != null && mDataLast != null) {
				if ((beginTime >= mDataFirst.getmSystime() && beginTime <= mDataLast.getmSystime()) ||
						(endTime >= mDataFirst.getmSystime() && endTime <= mDataLast.getmSystime())) {
					TrackVideo video = new TrackVideo();
					video.setBeginTime(beginTime);
					video.setEndTime(endTime);
					video.setBeginRecTime(mShowDateFormat.format(begin));
					video.setFileName(mTrackVPreffix + splits[0] + "_" + splits[1] + "_" + splits[2] + mTrackVSuffix);
					// The size is set to a fixed 3 MiB rather than read from the server.
					video.setFileSize(3 * 1024 * 1024l);
					mTrackVideos.add(video);
					return true;
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private TrackInfoWindow mTrackInfoWindow;
	private VideoInfoWindow mVideoInfoWindow;
	private View mHeadVideo;
	private Button mVideoBtn;
	private Button mCloseBtn;
	private MapView mMapView;
	private Gallery mVidoeGallery;
	private LinearLayout mCloseTrackInfoWin;
	private LinearLayout mCloseVideoInfoWin;
	private ImageView mShowInfoWin;
	private LatLngBounds mBounds;
	private LatLngBounds mFirstBounds;
	List<LocationData> mLocationDatas = new ArrayList<LocationData>();

	/**
	 * Shows whole-trip figures taken from the TrackRecord passed in by initTrack.
	 */
	private class TrackInfoWindow {

		public View trackInfo;
		public TextView milesTxt;
		public TextView timeTxt;
		public TextView avspeedTxt;
		public TextView hurspeedTxt;
		public TextView hurMinSpeedTxt;

		public TrackInfoWindow(View view) {
			trackInfo = view;
			milesTxt = (TextView) trackInfo.findViewById(R.id.mailsTrackTxt);
			timeTxt = (TextView) trackInfo.findViewById(R.id.timeTrackTxt);
			avspeedTxt = (TextView) trackInfo.findViewById(R.id.avspeedTrackTxt);
			hurspeedTxt = (TextView) trackInfo.findViewById(R.id.hurspeedTrackTxt);
			hurMinSpeedTxt = (TextView) trackInfo.findViewById(R.id.hurMinSpeedTrackTxt);
		}

		public void invisible() {
			trackInfo.setVisibility(View.GONE);
		}

		public void visible() {
			trackInfo.setVisibility(View.VISIBLE);
		}

		public void init(TrackRecord info) {
			// Metres are converted to kilometres and the duration comes from the begin and end
			// strings. For example, 12000 m over 1800 s gives 12.0 km and 12 × 3600 / 1800 = 24
			// km/h.
			double distance = MilesUtil.keepTwo(info.getDistance() / 1000.0);
			milesTxt.setText(distance + "km");
			long begin = TUTimeUtils.timeStrToLong(info.getBegin());
			long end = TUTimeUtils.timeStrToLong(info.getEnd());
			long seconds = (end - begin) / 1000;
			timeTxt.setText(TUTimeUtils.secondsToString(seconds));
			avspeedTxt.setText(MilesUtil.keepTwo(distance * 3600 / seconds) + "km/h");
		}
	}

	/**
	 * Shows the selected video's start time and, when it has a track, its distance, duration and
	 * speed from mTrackInfos.
	 */
	private class VideoInfoWindow {

		public View videoInfo;
		public TextView milesTxt;
		public TextView fileSizeTxt;
		public TextView timeTxt;
		public TextView videoTimeTxt;
		public TextView avspeedTxt;
		public Button downLoadBtn;

		public VideoInfoWindow(View view) {
			videoInfo = view;
			milesTxt = (TextView) videoInfo.findViewById(R.id.mailsVideoTxt);
			timeTxt = (TextView) videoInfo.findViewById(R.id.mailsTimeTxt);
			avspeedTxt = (TextView) videoInfo.findViewById(R.id.avSpeedVideoTxt);
			fileSizeTxt = (TextView) videoInfo.findViewById(R.id.fileSizeVideoTxt);
			videoTimeTxt = (TextView) videoInfo.findViewById(R.id.videoTimeTxt);
			// The download button is looked up in the activity layout rather than inside
			// videoInfo; initView attaches its click listener.
			downLoadBtn = (Button) findViewById(R.id.downloadVideobtn);
		}

		public void invisible() {
			videoInfo.setVisibility(View.GONE);
		}

		public void visible() {
			videoInfo.setVisibility(View.VISIBLE);
		}

		public void init(TrackVideo video) {
			if (video.isHaveTrack()) {
				TrackInfo info = mTrackInfos.get(video);
				milesTxt.setText(info.getDistance() + "km");
				timeTxt.setText(info.getTime());
				avspeedTxt.setText(info.getSpeed() + "km/h");
			} else {
				milesTxt.setText("--km");
				timeTxt.setText("00:00:00");
				avspeedTxt.setText("--km/h");
			}
			// The size text is fixed and does not come from the video.
			fileSizeTxt.setText("4m");
			videoTimeTxt.setText(video.getBeginRecTime());
		}
	}

	List<PolylineOptions> mLines = new ArrayList<PolylineOptions>();
	/**
	 * Every successfully parsed point is appended here; mFirstp and mLastp place the start and end
	 * markers.
	 */
	List<LatLng> mLLs = new ArrayList<LatLng>();
	private LatLng mFirstp;
	private LatLng mLastp;

	/**
	 * TRACK shows the trip summary and VIDEO shows the per-video window.
	 */
	enum Mode {
		TRACK, VIDEO
	}

	/** 按文件修改时间升序排列 */
	public static final Comparator<FTPFile> COMPARATOR_TIME = new Comparator<FTPFile>() {
		@Override
		public int compare(FTPFile left, FTPFile right) {
			if (right == null)
				return 1;
			if (left == null)
				return -1;
			return left.getModifiedDate().compareTo(right.getModifiedDate());
		}
	};

}
