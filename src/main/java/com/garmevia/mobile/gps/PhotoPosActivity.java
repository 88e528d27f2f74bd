/*
 * Shows where a photo was taken as a marker on an AMap map, with the photo path and the shooting
 * time in its info window. initView reads the intent extras name, pos ("lat,lon") and path, and
 * backs out when the name is null or empty or pos has fewer than two parts. Otherwise it sets up
 * the map and buttons, and the marker is added in onMapLoaded once the map reports it has loaded.
 * One button switches on the phone's own location layer, which makes the map call activate and
 * start updates fed back through onLocationChanged; two others zoom one level.
 */
package com.garmevia.mobile.gps;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.LocationData;
import com.garmevia.mobile.gps.adapter.PhotoInfoWindowAdapter;
import com.garmevia.mobile.gps.map.LocRouteListener;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.JSONBuilder;
import com.garmevia.mobile.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 * ===============================================
 *       Title :  照片对应的地图位置
 * ===============================================
 * </pre>
 */
@SuppressLint("SimpleDateFormat")
public class PhotoPosActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMapLoadedListener{
	private MapView mMapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Button myLocBtn,mZoomOut,mZoomIn;
	private LocRouteListener routeListener;
	/**
	 * Zoom level used both for the photo marker and for the own-location view.
	 */
	private static final int ZOOM_CLEAR = 17;//标准缩放 可查看路名
	 
	String fileName;

	InfoUtil infoUtil = null;
	
	LocationData mDataFirst,mDataLast;
	List<LocationData> mLocationDatas = new ArrayList<LocationData>();
	List<LatLng> mLLs=new ArrayList<LatLng>();
	JSONBuilder mJSBuilder = JSONBuilder.getBuilder();
	String pos ="";
	String path = "";
	double lat = 0.0;
	double lon = 0.0;
	LatLng latLng = null;
	Marker posMarker = null;
    /**
     * Display format of the shooting time shown as the marker snippet.
     */
    SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
    /**
     * Layout of the twelve date-and-time digits taken from the photo file name.
     */
    SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");
    
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_photo_pos);
		/** 获取传递过来的值 **/
		fileName = getIntent().getStringExtra("name");
		pos = getIntent().getStringExtra("pos");
		path = getIntent().getStringExtra("path");
		
		if(fileName==null||fileName.length()<1){
			onBackPressed();
		}else{
		
			// pos is expected as "lat,lon"; for example "31.2,121.5" gives lat 31.2 and lon 121.5.
			// With fewer than two parts the screen backs out before the map view is looked up.
			String[] split = pos.split(",");
			if(split.length<2){
				ToastUtil.showL(context, "照片位置信息错误！");
				onBackPressed();
			}else{
				lat = Double.valueOf(pos.split(",")[0]);
				lon = Double.valueOf(pos.split(",")[1]);
				// Kept for onMapLoaded, which places the marker here.
				latLng = new LatLng(lat, lon);
			
				infoUtil = InfoUtil.getInstance(context);

				mMapView = (MapView) findViewById(R.id.mapView);
				mMapView.onCreate(savedInstanceState);// 此方法必须重写
				
				myLocBtn = (Button) findViewById(R.id.myLocBtn);
				mZoomOut=(Button) findViewById(R.id.zoomOutBtn);
				mZoomIn=(Button) findViewById(R.id.zoomInBtn);
				mZoomOut.setOnClickListener(this);
				mZoomIn.setOnClickListener(this);
				
				myLocBtn.setOnClickListener(this);
				// setUpMap runs before LocRouteListener so aMap is non-null when handed over; it
				// also registers onMapLoaded, which draws the marker.
				setUpMap();
				routeListener = new LocRouteListener(context,aMap);
			}
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("查看位置");
	}
	/**
	 * 初始化
	 */
	public void setUpMap(){
		if(aMap==null){
			aMap = mMapView.getMap();
			aMap.getUiSettings().setScaleControlsEnabled(false);// 不显示比例尺控件
			/**
			 * 隐藏默认的缩放按钮
			 */
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setCompassEnabled(true);// 指南针
			aMap.setOnMapLoadedListener(this);
			
			aMap.setMyLocationEnabled(false);
			aMap.setInfoWindowAdapter(new PhotoInfoWindowAdapter(context));
			// The locate type is set here, but the own-location layer stays off until the location
			// button is tapped.
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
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
		// 如果你们应用也使用地图的这个Activity,内存状态保持
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 当此Activity销毁时调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMapView is null when initView backed out early, because it is only looked up after the
		// intent values pass their checks.
		if (mMapView!=null) {
			mMapView.onDestroy();
		}
	}
	
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.myLocBtn:
			
			// The first tap styles the blue dot, registers this activity as location source and
			// enables the layer; getMyLocation can still be null just after, so that tap may only
			// switch the layer on.
			if(!aMap.isMyLocationEnabled()){
				MyLocationStyle myLocationStyle = new MyLocationStyle();
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.w_loc_marker));// 设置小蓝点的图标
				myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
				myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
				aMap.setMyLocationStyle(myLocationStyle);
				aMap.setLocationSource(this);// 设置定位监听
				aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
				
			}
			
			Location loc = aMap.getMyLocation();
			if(loc!=null){
				CameraUpdate currentUp = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), ZOOM_CLEAR);
				aMap.moveCamera(currentUp);
			}
			
			break;
			
			
		// zoomInBtn zooms in and zoomOutBtn zooms out, one level per tap.
		case R.id.zoomInBtn:
			CameraUpdate updateIn = CameraUpdateFactory.zoomIn();
			aMap.animateCamera(updateIn);
			break;
		case R.id.zoomOutBtn:
			CameraUpdate updateOut = CameraUpdateFactory.zoomOut();
			aMap.animateCamera(updateOut);
			break;
		default:
			break;
		}
	}

	// 定位接口实现
	/**
	 * 此方法已经废弃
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
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The manager is created once and requests network-provider updates with GPS enabled at
		// 2000 ms and 10 m; deactivate tears it down, so a later activate builds a new one.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);// 设置是否使用gps
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
		// Also unregisters the sensor listener, as onPause does.
		routeListener.unRegisterSensorListener();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// 获取位置信息
		if (mListener != null && amapLocation != null) {
			
			// Fixes only move the blue dot; none are stored on this screen.
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
		}
	}

	/**
	 * 地图加载完成时调用
	 */
	@Override
	public void onMapLoaded() {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.device_photo_pos)));
		markerOptions.position(latLng);
		
		// 由文件名中的日期和时间得到拍摄时间
		String[] splits = fileName.substring(0, fileName.indexOf(".")).replace("P", "").split("_");
		String time = splits[0]+splits[1];
        try {
			time = mDataformat.format(mOriginalFmt.parse(time));
		} catch (ParseException e) {
			// A name that does not parse shows "--" as the time instead of failing.
			time = "--";
		}
        
		// PhotoInfoWindowAdapter draws the info window from this title (the photo path) and
		// snippet (the formatted time).
		markerOptions.title(path).snippet(time);
		
		posMarker=aMap.addMarker(markerOptions);
		posMarker.showInfoWindow();
		
		CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_CLEAR);
		aMap.animateCamera(camera);
	}

}
