/*
 * Holds the result of one route calculation: the waypoints, the overall shape, bounding box,
 * summary and routing mode, plus the heads of the segment and maneuver chains, which are walked
 * through their own next links. The arrays start empty rather than null and their setters reject
 * null, so getShape and getWaypoints never return null. Waypoints are only accepted in sets of two
 * or more, which getStart and getDestination rely on.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

public class Route {

	private Waypoint[] waypoints = new Waypoint[0]; 
	private String routeId;
	private GeoCoordinate[] shape = new GeoCoordinate[0];
	private GeoBoundingBox boundingBox;
	private RouteSummary summary;
	private RoutingMode mode;
	private RouteSegment firstSegment;
	private RouteManeuver firstManeuver;
		
	public RouteSegment getFirstSegment() {
		return firstSegment;
	}
	

	public void setFirstSegment(RouteSegment firstSegment) {
		this.firstSegment = firstSegment;
	}
	
	public RouteManeuver getFirstManeuver() {
		return this.firstManeuver;
	}
	
	public void setFirstManeuver(RouteManeuver maneuver)
	{
		this.firstManeuver = maneuver;
	}
	
	
	public String getRouteId() {
		return routeId;
	}
	
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public Waypoint[] getWaypoints() {
		return waypoints;
	}
	
	
	public void setWaypoints(Waypoint[] waypoints) {
		
		if(waypoints == null) {
			throw new IllegalArgumentException("waypoints is null");
		}
		
		// A route needs both a start and a destination, so a single waypoint or an empty array is
		// rejected.
		if(waypoints.length <2) {
			throw new IllegalArgumentException("2 points is minimum");
		}
		
		this.waypoints = waypoints;
	}

	public GeoCoordinate[] getShape() {
		return shape;
	}
	
	public void setShape(GeoCoordinate[] shape) {
		
		if(shape == null) {
			throw new IllegalArgumentException("shape is null");
		}
		
		this.shape = shape;
	}
	
	public GeoBoundingBox getBoundingBox() {
		return boundingBox;
	}
	
	public void setBoundingBox(GeoBoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}
	
	public RouteSummary getSummary() {
		return summary;
	}
	
	public void setSummary(RouteSummary summary) {
		this.summary = summary;
	}

	public RoutingMode getMode() {
		return mode;
	}
	
	public void setMode(RoutingMode mode) {
		this.mode = mode;
	}

	public Waypoint getStart() {
		
		// This is still true for a new Route, whose default array is empty, so calling it before
		// setWaypoints throws rather than indexing an empty array.
		if(waypoints.length <2) {
			throw new IllegalStateException("no waypoints");
		}
				
		return waypoints[0];
	}

	public Waypoint getDestination() {

		if(waypoints.length <2) {
			throw new IllegalStateException("no waypoints");
		}
				
		return waypoints[waypoints.length-1];		
	}
	
}
