/*
 * Holds one location fix, delivered to callbacks as the LocationResult payload. The manager fills
 * it from LocationInfo.
 */
package com.umeng.location.core;

public class LocationPoint {
	
	private double longitude;
	private double latitude;
	/**
	 * Stays 0 when no floor is known.
	 */
	private int floor;
	private float accuracy;
	/**
	 * The manager always sets this to 0.
	 */
	private float speed;
	
	public LocationPoint() {
		super();
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

}
