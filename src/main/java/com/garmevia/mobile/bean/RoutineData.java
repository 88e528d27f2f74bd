/*
 * A mutable holder for one vehicle's drawn route: its polylines, arrows, bounding region, start
 * and end fixes, total distance, time and average speed. All fields are public and are filled by
 * callers.
 */
package com.garmevia.mobile.bean;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前车的数据实体，包括轨迹，总距离
 * 
 */
public class RoutineData {

	/* 当前车的轨迹 */
	public PolylineOptions polyline = new PolylineOptions();
	/* 包含当前车的轨迹的region */
	public LatLngBounds region_bounds = null;

	/**
	 * Both endpoints stay null until a caller sets them, so readers must check for null.
	 */
	public LocationData end_d = null;
	public LocationData start_d = null;
	/* 总里程 */
	public float sum_distance = 0;
	/* 平均速度 */
	public float avg_speed = 0;
	/* 用时 */
	public long sum_time = 0;
	/* 包含当前车的轨迹 */
	public List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
	/* 当前车的轨迹箭头 */
	public List<NavigateArrowOptions> naOptions = new ArrayList<NavigateArrowOptions>();
}
