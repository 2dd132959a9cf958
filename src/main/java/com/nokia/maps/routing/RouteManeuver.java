/*
 * One maneuver of a route, stored as a node in a doubly linked list. The next and previous links
 * are set separately, so whoever builds the chain must set both sides to keep it consistent. It
 * also holds the instruction, position, time, related waypoint, a direction code from Direction
 * and a transport kind.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class RouteManeuver {

	
	public static final int PUBLIC_TRANSPORT = 1;
	public static final int PRIVATE_TRANSPORT = 2;
	/**
	 * The distance fields are public and unchecked, unlike the private fields, which have
	 * accessors.
	 */
	public int length;
	public int distanceFromPrevious;
	public int distanceFromStart;
	private GeoCoordinate position;
	private String instruction;
	private long time;
	private Waypoint waypoint;
	
	/**
	 * Defaults to PRIVATE_TRANSPORT (2), while PUBLIC_TRANSPORT is 1. setManeuverType accepts any
	 * int without checking it.
	 */
	private int maneuverType = 2;	//public transport or private transport
	private int direction;
	private RouteManeuver nextManeuver;
	private RouteManeuver previousManeuver;
	
	public RouteManeuver getPreviousManeuver() {
		return previousManeuver;
	}
	
	public void setPreviousManeuver(RouteManeuver previous) {
		this.previousManeuver = previous;
	}
	
	public GeoCoordinate getPosition() {
		return position;
	}
	
	public void setPosition(GeoCoordinate geoCoordinate) {
		this.position = geoCoordinate;
	}
	
	public String getInstruction() {
		return instruction;
	}
	
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public Waypoint getWaypoint() {
		return waypoint;
	}
	
	public void setWaypoint(Waypoint waypoint) {
		this.waypoint = waypoint;
	}
	
	public int getManeuverType() {
		return maneuverType;
	}
	
	public void setManeuverType(int maneuverType) {
		this.maneuverType = maneuverType;
	}
	
	public int getDirection() {
		return direction;
	}
	
	/**
	 * Stores any int, and nothing here ties it to the Direction codes.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public RouteManeuver getNextManeuver() {
		return nextManeuver;
	}
	public void setNextManeuver(RouteManeuver nextManeuver) {
		this.nextManeuver = nextManeuver;
	}
	
}
