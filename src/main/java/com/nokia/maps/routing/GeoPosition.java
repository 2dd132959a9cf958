/*
 * An immutable snapshot of a position fix. Every field is final and set once in the constructor,
 * and the class has only getters, so a value cannot change after it is created.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class GeoPosition {

	private final GeoCoordinate coordinate;
	private final long timestamp;
	private final double accuracy;
	private final double altitudeAccuracy;
	private final double heading;
	private final double speed;

	/**
	 * Stores the arguments as given, with no range checks, and keeps the coordinate reference that
	 * was passed in.
	 */
	public GeoPosition(GeoCoordinate coordinate, long timestamp, double accuracy,
			double altitudeAccuracy, double heading, double speed) {

		this.coordinate = coordinate;
		this.timestamp = timestamp;
		this.accuracy = accuracy;
		this.altitudeAccuracy = altitudeAccuracy;
		this.heading = heading;
		this.speed = speed;
	}

	public GeoCoordinate getCoordinate() {
		return coordinate;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public double getAltitudeAccuracy() {
		return altitudeAccuracy;
	}

	public double getHeading() {
		return heading;
	}

	public double getSpeed() {
		return speed;
	}
}
