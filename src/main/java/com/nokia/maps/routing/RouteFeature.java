/*
 * String keywords naming road and route features such as toll roads, ferries, tunnels and stairs.
 * RouteLinkFlag extends this interface, so these keywords are inherited there as well.
 */
package com.nokia.maps.routing;

public abstract interface RouteFeature {

	public static final String TOLLROAD = "tollroad";
	public static final String MOTORWAY ="motorway";
	public static final String BOATFERRY = "boatFerry";
	public static final String RAILFERRY = "railFerry";
	public static final String PUBLICTRANSPORT = "publicTransport";
	public static final String TUNNEL = "tunnel"; 
	public static final String DIRTROAD = "dirtRoad";
	public static final String PARK = "park";
	public static final String HOVLANE = "HOVLane";
	public static final String STAIRS = "stairs";
}
