/*
 * Turns orientation sensor readings into the rotation angle of the my-location marker on an AMap.
 * Callers register and unregister the listener around its use. Each accepted reading adds the
 * current screen rotation, wraps the angle into -180 to 180 and applies it. Updates come at most
 * once per 100 ms and are skipped below a 3 degree change. Readings are ignored until a map is
 * given by the constructor or setaMap.
 */
package com.garmevia.mobile.gps.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.AMap;

public class LocRouteListener implements SensorEventListener {
	private Context mContext;
	private AMap aMap;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float mAngle;
	/**
	 * Set only when an angle is applied, so skipped readings do not restart the 100 ms wait.
	 */
	private long lastTime = 0;
	private final int TIME_SENSOR = 100;

	public LocRouteListener(Context context, AMap aMap) {
		mContext = context;
		this.aMap = aMap;
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public AMap getaMap() {
		return aMap;
	}

	public void setaMap(AMap aMap) {
		this.aMap = aMap;
	}

	public LocRouteListener(Context context) {
		this(context, null);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (aMap == null
				|| (System.currentTimeMillis() - lastTime < TIME_SENSOR)) {
			return;
		}
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:

			float x = event.values[0];
			x += getScreenRotationOnPhone(mContext);
			// A heading of 300 on an upright screen stays 300 here and then wraps to -60. A
			// heading of 350 with a 90 degree rotation gives 440, which becomes 80.
			x = x % 360.0F;
			if (x > 180.0F){
				x -= 360.0F;
			}else if (x < -180.0F){
				x += 360.0F;
			}

			// Skips the update when x is within 3 degrees of the last applied angle. For example,
			// mAngle 51 with x 52 is skipped.
			if (Math.abs(mAngle - x) < 3.0F)
				return;
			mAngle = x;
			aMap.setMyLocationRotateAngle(mAngle );

			lastTime = System.currentTimeMillis();
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// 注册传感器监听器
	public void registerSensorListener() {
		// mSensor is null when the device has no orientation sensor, and then nothing is
		// registered.
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	// 反注册传感器监听器
	public void unRegisterSensorListener() {
		if (mSensor != null) {
			mSensorManager.unregisterListener(this, mSensor);
		}
	}

	public static int getScreenRotationOnPhone(Context context) {
		int degrees = 0;

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;

		case Surface.ROTATION_90:
			degrees = 90;
			break;

		case Surface.ROTATION_180:
			degrees = 180;
			break;

		case Surface.ROTATION_270:
			// Using -90 here gives the same final angle as 270 after the wrap in onSensorChanged.
			// Any other rotation value leaves 0.
			degrees = -90;
			break;
		}

		return degrees;
	}
}
