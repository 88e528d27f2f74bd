/*
 * Shows where the user's car was last located on an AMap map, and can plan a walking route from
 * the phone's own position to it. On start it asks /api/Car/Location for the default device's
 * position. On success it stores "date,lat,lon" in preferences; on failure it falls back to that
 * stored string in getLocalMyCarLoc. Both paths add a car marker, open its info window, zoom to it
 * and leave the coordinates in lat and lon. The own-location layer starts off and is switched on
 * only by a button tap in initMyLoc, which makes the map call activate; location fixes then arrive
 * in onLocationChanged and become currentLoc, the start point of the route search answered in
 * onWalkRouteSearched.
 */
package com.garmevia.mobile.gps;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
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
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.gps.adapter.MapInfoWindowAdapter;
import com.garmevia.mobile.gps.map.LocRouteListener;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * ===============================================
 *       Title :  查看我的车辆的位置及导航
 * ===============================================
 * </pre>
 */
public class MyCarLocationActivity extends BaseActivity implements LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener{
	private static final String TAG = "MyCarLocationActivity";
	private LogUtils logUtils;
	
	private MapView mMapView;
	/**
	 * Reassigned whenever a car position is drawn, by either the network path or the stored-value
	 * path.
	 */
	private Marker mCarLoc;
	private AMap aMap;
	/**
	 * Handed in by the map through activate and cleared in deactivate; onLocationChanged forwards
	 * fixes only while it is set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so a later activate
	 * builds a fresh manager.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private Button mGoBtn;
	private Button myLocBtn;
	private LocRouteListener routeListener;
	
	/**
	 * 路线
	 */
	private RouteSearch mRouteSearch;
	
	/**
	 * 当前位置
	 */
	private AMapLocation currentLoc;
	
	/**
	 * Car coordinates from the server reply or from the stored preference; onClick treats 0.0 on
	 * either axis as no car position and refuses to search a route.
	 */
	double lat = 0.0;
	double lon = 0.0;
	String deviceNo = null;
	
	private MarkerOptions mOptions;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.activity_my_car_location);
		logUtils = LogUtils.getLogger(TAG);
		
		mMapView = (MapView) findViewById(R.id.mapView);
		mGoBtn = (Button) findViewById(R.id.goBtn);
		myLocBtn = (Button) findViewById(R.id.myLocBtn);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		
		/** 获取需要查看的设备编号 **/
		deviceNo=TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
		// With no device number the screen shows a toast and backs out; the map, route search and
		// button listeners below are then not set up.
		if (deviceNo==null) {
			ToastUtil.showS(context, "未选择设备!");
			onBackPressed();
		}else{
		
			// setUpMap runs first so aMap is non-null when it is handed to LocRouteListener and
			// later used by the reply callbacks.
			setUpMap();
			getLocation();
			routeListener = new LocRouteListener(context,aMap);
			mRouteSearch = new RouteSearch(context);
			// Route results come back asynchronously to onWalkRouteSearched on this activity.
			mRouteSearch.setRouteSearchListener(this);
			mGoBtn.setOnClickListener(this);
			myLocBtn.setOnClickListener(this);
		}
		
	}
	
	/**
	 * 获取位置
	 */
	private void getLocation(){
		DeviceReqBean bean = new DeviceReqBean();
		bean.setDeviceNo(deviceNo);
		
		NetTask task = new NetTask(this);
		task.isShowDialog(true);
		task.setInqVal(bean, "/api/Car/Location");
		
		// The reply arrives here later, in onTaskFinish or onFail; every failure path except a
		// null response ends in getLocalMyCarLoc.
		task.setCallBack(new NetTask.NetTaskCallback() {
			
			@Override
			public void onTaskFinish(Response res) {
				if (res!=null) {
					if (res.isSuccessful()) {
						String pos = res.getString("pos");
						String date = res.getString("date");
						boolean isNew = res.getBoolean("isNew");
						JSONObject posObj=null;
						// pos is itself a JSON string, so it is parsed a second time; a parse
						// error leaves posObj null and takes the stored-position fallback.
						if (pos!=null) {
							try {
								posObj = new JSONObject(pos);
							} catch (JSONException e) {}
						}
						
						if(posObj==null){
							ToastUtil.showL(context, "位置信息获取失败！");
							getLocalMyCarLoc();
						}else{
							String msg = "获取最新位置失败，当前为最后一次停车位置！";
							// isNew only picks the toast text; the same marker is drawn either
							// way.
							if(isNew){
								msg = "已获取最新位置！";
							}
							ToastUtil.showL(context, msg);
							
							try {
								lat = posObj.getDouble("lat");
								lon = posObj.getDouble("long");
								
								// Saved in exactly the "date,lat,lon" form that getLocalMyCarLoc
								// splits; for example a date part d with lat 31.2 and lon 121.5 is
								// stored as "d,31.2,121.5".
								PreferenceUtil.setString(context, TuHuConfig.PREFE_DEFAULT_CAR_LOC, date+","+lat+","+lon);
							} catch (JSONException e) {
								getLocalMyCarLoc();
								return;
							}
							logUtils.d("pos=="+pos);
							mOptions = new MarkerOptions();
							mOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_location)));
							LatLng posLL =new LatLng(lat, lon);
							mOptions.position(posLL);
							mOptions.title("停车中").snippet(date);
							
							mCarLoc=aMap.addMarker(mOptions);
							mCarLoc.showInfoWindow();
							// Zoom level 15 centred on the car, the same level the stored-value
							// path and the my-location button use.
							CameraUpdate zoomUp = CameraUpdateFactory.newLatLngZoom(posLL,15);
							aMap.animateCamera(zoomUp);
						}
					}else{
						getLocalMyCarLoc();
					}
				}
			}
			
			@Override
			public void onFail(int errorId, String strMsg) {
				getLocalMyCarLoc();
			}
		});
		
		task.taskStart();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleTxt.setText("车辆位置");
	}
	
	/**
	 * 获取本地存储的车辆坐标
	 */
	public void getLocalMyCarLoc(){
		/** 获取本地存储的坐标 **/
		String local = PreferenceUtil.getString(context, TuHuConfig.PREFE_DEFAULT_CAR_LOC, null);
		// No stored value exists until a fetch has succeeded, so the map then has no car marker.
		if(local==null){
			ToastUtil.showS(this.getBaseContext(), "获取车辆位置失败！");
		}else{
			String[] splits = local.split(",");
			// Fewer than three comma-separated parts means the string is not in the "date,lat,lon"
			// form written by getLocation.
			if(splits.length<3){
				ToastUtil.showS(this.getBaseContext(), "获取车辆位置失败！");
			}else{
				ToastUtil.showS(this.getBaseContext(), "获取最新位置失败，当前为最后一次停车位置！");
				// For "d,31.2,121.5" this gives lat 31.2, lon 121.5, and d becomes the marker
				// snippet.
				lat = Double.valueOf(splits[1]);
				lon = Double.valueOf(splits[2]);
				
				mOptions = new MarkerOptions();
				mOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_location)));
				LatLng posLL =new LatLng(lat, lon);
				mOptions.position(posLL);
				mOptions.title("停车中").snippet(splits[0]);
				
				mCarLoc=aMap.addMarker(mOptions);
				mCarLoc.showInfoWindow();
				CameraUpdate zoomUp = CameraUpdateFactory.newLatLngZoom(posLL,15);
				aMap.animateCamera(zoomUp);
			}
		}
	}
	
	/**
	 * 初始化
	 */
	public void setUpMap(){
		// The null check means the map is fetched and configured only once; the own-location layer
		// starts disabled until initMyLoc.
		if(aMap==null){
			aMap = mMapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);//是否显示地图缩放按钮
			aMap.getUiSettings().setScaleControlsEnabled(true);//是否显示比例尺控件
			aMap.getUiSettings().setCompassEnabled(true);// 指南针
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.getUiSettings().setZoomGesturesEnabled(true);
			// Info windows, including the one opened for the car marker with showInfoWindow, are
			// drawn by MapInfoWindowAdapter.
			aMap.setInfoWindowAdapter(new MapInfoWindowAdapter(context));
			
			aMap.setMyLocationEnabled(false);
		}
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The sensor listener is unregistered in onPause and in deactivate.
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
		mMapView.onDestroy();
	}
	
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.goBtn:
			
			/**
			 * 如果经纬度获取失败就不做路线搜索
			 */
			if(lat!=0&&lon!=0){
				
				// currentLoc is filled only later by onLocationChanged, so the tap that first
				// switches the layer on may find it null and show the try-again toast; a later tap
				// then starts the search.
				if(!aMap.isMyLocationEnabled()){
					initMyLoc();
				}
				
				if(currentLoc!=null){
					LatLonPoint start = new LatLonPoint(currentLoc.getLatitude(), currentLoc.getLongitude()); 
					LatLonPoint end = new LatLonPoint(lat, lon);
					RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
					
					// Walking route from the phone's last fix to the car; the result is delivered
					// to onWalkRouteSearched.
					RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
					mRouteSearch.calculateWalkRouteAsyn(query);
					
					// Stays hidden while the search runs; only a non-zero result code in
					// onWalkRouteSearched shows it again.
					mGoBtn.setVisibility(View.INVISIBLE);
				}else{
					ToastUtil.showS(context, "定位不到当前位置,请稍候再试！");
				}
			}else{
				ToastUtil.showS(context, "获取不到车辆位置！");
			}
			break;
			
		case R.id.myLocBtn:
			if(!aMap.isMyLocationEnabled()){
				initMyLoc();
			}
			
			// This fix comes from the location layer, so right after the layer is switched on it
			// can still be null and only the wait toast appears.
			Location loc = aMap.getMyLocation();
			if(loc!=null){
				CameraUpdate currentUp = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15);
				aMap.moveCamera(currentUp);
			}else{
				ToastUtil.showS(context, "正在获取位置请稍等！");
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 初始化定位
	 */
	public void initMyLoc(){
		// Both callers run this only while the layer is off; enabling the layer makes the map call
		// activate, which starts the location requests.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.w_loc_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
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
		// The callback is stored on every call, but the manager is created once and asks the
		// network provider, with GPS enabled, for updates at a 2000 ms interval and 10 m distance.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);// 设置是否使用gps
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Besides stopping updates and releasing the manager, this also unregisters the route
		// listener's sensor listener, as onPause does.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
		routeListener.unRegisterSensorListener();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// 获取位置信息
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			// Only fixes that arrive while the layer is active are kept; currentLoc is the start
			// point for the walking route.
			currentLoc=amapLocation;
		}
	}

	/**
	 * 路线查询
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int code) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int code) {
		
	}

	/**
	 * 步行路线查询结果
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult rs, int code) {
		// Only code 0 is handled as success; a success with no paths draws nothing.
		if(code == 0){
			if(rs != null && rs.getPaths() != null ){
				if(rs.getPaths().size() > 0){
					// Only the first path returned is drawn.
					final WalkPath walkPath = rs.getPaths().get(0);
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,rs.getStartPos(),rs.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					
					// 去掉路线自带的起点、终点标记
					List<Marker> markers=aMap.getMapScreenMarkers();
					// Markers are matched by title, so the car marker, titled 停车中, survives while
					// the route's own start and end markers are removed.
					for (Marker marker : markers) {
						Log.d("DEBUG||MyCarlocation", marker.getTitle()==null?"":marker.getTitle());
						if("起点".equals(marker.getTitle())){
							marker.remove();
						}else if("终点".equals(marker.getTitle())){
							marker.remove();
						}
					}
					
					// The camera is fitted to the route after the extra markers are gone.
					walkRouteOverlay.zoomToSpan();
				}
				
			}
		}else {
			Log.e(TAG, "获取路径信息失败！请稍候再试！");
			ToastUtil.showS(context, "获取路径失败，请稍候再试！");
			// The go button reappears so the search can be retried.
			mGoBtn.setVisibility(View.VISIBLE);
		}
	}
	

}
