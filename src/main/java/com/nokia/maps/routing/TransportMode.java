/*
 * Transport codes 0 to 4, the range RoutingMode.setTransportModes checks.
 */
package com.nokia.maps.routing;

public abstract interface TransportMode {
	public static final int CAR = 0;
	public static final int PEDESTRIAN = 1;
	public static final int PUBLICTRANSPORT = 2;
	public static final int TRUCK = 3;
	public static final int BICYCLE = 4;
}
