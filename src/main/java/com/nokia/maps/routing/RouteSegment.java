/*
 * One piece of a route in a singly linked chain. Route.getFirstSegment gives the head, and each
 * getNextSegment gives the following piece until it returns null. Each segment carries its own
 * shape points, length, travel time and an associated maneuver. Unlike in Route, the shape here
 * starts as null.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class RouteSegment {

	private GeoCoordinate[] shape;
	private double length; 
	private long travelTime; 
	private RouteManeuver maneuver;
	private RouteSegment nextSegment;
	
	public GeoCoordinate[] getShape() {
		return shape;
	}
	
	public void setShape(GeoCoordinate[] shape) {
		this.shape = shape;
	}
	
	public double getLength() {
		return length;
	}
	
	public void setLength(double length) {
		this.length = length;
	}
		
	public long getTravelTime() {
		return travelTime;
	}
	
	public void setTravelTime(long travelTime) {
		this.travelTime = travelTime;
	}
			
	public RouteManeuver getManeuver() {
		return maneuver;
	}
	
	public void setManeuver(RouteManeuver maneuver) {
		this.maneuver = maneuver;
	}

	public void setNextSegment(RouteSegment nextSegment) {
		this.nextSegment = nextSegment;
	}
	
	public RouteSegment getNextSegment() {
		return this.nextSegment;
	}
}
