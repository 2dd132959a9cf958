/*
 * Routing type codes 0 to 5, exactly the range RoutingMode.setRoutingType accepts.
 */
package com.nokia.maps.routing;

public abstract interface RoutingType {
	public static final int SHORTEST = 0;
	public static final int FASTEST = 1;
	public static final int FASTEST_NOW = 2;
	public static final int DIRECT_DRIVE = 3;
	public static final int ECONOMIC = 4;
	public static final int SCENIC = 5;
}
