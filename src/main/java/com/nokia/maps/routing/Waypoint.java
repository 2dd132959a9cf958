/*
 * Pairs a waypoint's original position with its mapped position. Both start as null and are set
 * independently, with no checks.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class Waypoint {

	private GeoCoordinate originalPosition;
	private GeoCoordinate mappedPosition;
	
	public GeoCoordinate getMappedPosition() {
		return mappedPosition;
	}
	
	public void setMappedPosition(GeoCoordinate mappedPosition) {
		this.mappedPosition = mappedPosition;
	}

	public GeoCoordinate getOriginalPosition() {
		return originalPosition;
	}
	public void setOriginalPosition(GeoCoordinate originalPosition) {
		this.originalPosition = originalPosition;
	}
}
