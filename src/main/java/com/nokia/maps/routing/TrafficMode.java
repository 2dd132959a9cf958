/*
 * Traffic modes 0 to 2, and ENABLED is the default in RoutingMode.
 */
package com.nokia.maps.routing;

public abstract interface TrafficMode {
	
	public static final int ENABLED = 0;
	public static final int DISABLED = 1;
	public static final int DEFAULT = 2;
	
}
