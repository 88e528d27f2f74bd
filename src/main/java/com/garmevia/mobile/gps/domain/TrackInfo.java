package com.garmevia.mobile.gps.domain;

import com.amap.api.maps.model.LatLngBounds;

/**
 * Stats of the track part that one video covers: distance in km, duration text, average speed in
 * km/h and the bounds of its points.
 */
public class TrackInfo {
	private double distance;
	private String time;
	private float speed;
	private LatLngBounds bounds;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}
}
