/*
 * Holds one location fix: its time, coordinates, altitude and speed. The fullest constructor also
 * sets satellite count, accuracy, provider and a system time with its formatted string. The four
 * constructors fill it from raw values, an Android Location or an AMapLocation. Fields a
 * constructor does not set keep their zero, false or null defaults, and every field can be changed
 * later through its setter.
 */
package com.garmevia.mobile.bean;

import android.annotation.SuppressLint;
import android.location.Location;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LocationData {
	private long mTime = 0;    
	private double mLatitude = 0;  
	private double mLongitude = 0; 
	private double mAltitude = 0;
	private float mSpeed = 0;
	private String type;
	/**
	 * mSystime is separate from mTime: it comes from the sysTime key in the fix's extras, not from
	 * the fix time, and mSystimeStr is its formatted text.
	 */
	private long mSystime = 0; 
	private String mSystimeStr;
	private int mSatellites = 0;
	private float mAccurate = 0;
	private boolean isHaveCut = false;

	public LocationData(){}
	
	public LocationData(long _mTime, double _mLatitude, double _mLongitude, double _mAltitude, float _mSpeed){
		this.mTime = _mTime;
		this.mLatitude = _mLatitude;
		this.mLongitude = _mLongitude;
		this.mAltitude = _mAltitude;
		this.mSpeed = _mSpeed;
	}
	
	/**
	 * Speed is copied as is here, with no hasSpeed check, unlike the AMapLocation constructor
	 * below.
	 */
	public LocationData(Location _loc){
		this.mTime = _loc.getTime();
		this.mLatitude = _loc.getLatitude();
		this.mLongitude = _loc.getLongitude();
		this.mAltitude = _loc.getAltitude();
		this.mSpeed = _loc.getSpeed();
	}
	public LocationData(AMapLocation _loc){
		this.mTime = _loc.getTime();
		this.mLatitude = _loc.getLatitude();
		this.mLongitude = _loc.getLongitude();
		this.mAltitude = _loc.getAltitude();
		// Without a speed reading the speed becomes -1, so a missing speed is distinguishable from
		// a real reading of 0.
		if(_loc.hasSpeed())
			this.mSpeed = _loc.getSpeed();
		else
			this.mSpeed = -1;
	}

	/**
	 * The given speed and the fix's accuracy pass through turnNaN, so NaN becomes 0. getExtras()
	 * must not be null. A missing sysTime key yields 0, which formats as the epoch in the device's
	 * local time zone.
	 */
	public LocationData(AMapLocation _loc, float _speed, int _gpsSatelliteNum, boolean _isHaveCut){
		this.mTime = _loc.getTime();
		this.mLatitude = _loc.getLatitude();
		this.mLongitude = _loc.getLongitude();
		this.mAltitude = _loc.getAltitude();
		this.mSpeed = turnNaN(_speed);
		this.mSatellites = _gpsSatelliteNum;
		this.mAccurate = turnNaN(_loc.getAccuracy());
		this.isHaveCut = _isHaveCut;
		this.type = _loc.getProvider();
		this.mSystime=_loc.getExtras().getLong("sysTime");
		// A new formatter is made on each call, using the default locale and time zone with
		// 24-hour HH. For example, sysTime 0 in a UTC+8 zone yields "1970-01-01 08:00:00".
		SimpleDateFormat _localformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		this.mSystimeStr = _localformat.format(new Date(this.mSystime)); 
	}
	
	public long getmTime() {
		return mTime;
	}
	public void setmTime(long mTime) {
		this.mTime = mTime;
	}
	public double getmLatitude() {
		return mLatitude;
	}
	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	public double getmLongitude() {
		return mLongitude;
	}
	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}
	public double getmAltitude() {
		return mAltitude;
	}
	public void setmAltitude(double mAltitude) {
		this.mAltitude = mAltitude;
	}
	public float getmSpeed() {
		return mSpeed;
	}
	public void setmSpeed(float mSpeed) {
		this.mSpeed = mSpeed;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getmSystime() {
		return mSystime;
	}

	public void setmSystime(long mSystime) {
		this.mSystime = mSystime;
	}

	public String getmSystimeStr() {
		return mSystimeStr;
	}

	public void setmSystimeStr(String mSystimeStr) {
		this.mSystimeStr = mSystimeStr;
	}

	public int getmSatellites() {
		return mSatellites;
	}

	public void setmSatellites(int mSatellites) {
		this.mSatellites = mSatellites;
	}

	public float getmAccurate() {
		return mAccurate;
	}

	public void setmAccurate(float mAccurate) {
		this.mAccurate = mAccurate;
	}
	
	public boolean getIsHaveCut() {
		return isHaveCut;
	}

	public void setIsHaveCut(boolean _isHaveCut) {
		this.isHaveCut = _isHaveCut;
	}

	/**
	 * Maps NaN to 0 and passes every other value through unchanged, infinities included. For
	 * example, NaN gives 0 and 3.5 gives 3.5.
	 */
	private float turnNaN(float _val){
		float _re_val = 0;
		if( Float.isNaN(_val) )
			_re_val = 0;
		else
			_re_val = _val;
		return _re_val;
	}
}
