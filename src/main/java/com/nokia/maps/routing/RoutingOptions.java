/*
 * Option keywords accepted by RoutingMode.setRoutingOptions, which rejects any other string. Each
 * is an avoid or prefer form of a RouteFeature keyword, and PREFER_HOVLANE is the only prefer
 * option.
 */
package com.nokia.maps.routing;

public abstract interface RoutingOptions {
	
	public static final String AVOID_TOLLROAD = "avoidTollroad";
	public static final String AVOID_MOTORWAY = "avoidMotorway";
	public static final String AVOID_BOATFERRY = "avoidBoatFerry";
	public static final String AVOID_RAILFERRY = "avoidRailFerry";
	public static final String AVOID_PUBLICTRANSPORT = "avoidPublicTransport";
	public static final String AVOID_TUNNEL = "avoidTunnel"; 
	public static final String AVOID_DIRTROAD = "avoidDirtRoad";
	public static final String AVOID_PARK = "avoidPark";
	public static final String PREFER_HOVLANE = "preferHOVLane";
	public static final String AVOID_STAIRS = "avoidStairs";
}
