/*
 * Integer weights for a route feature, ordered from strict exclusion at -3 up to preference at 1.
 */
package com.nokia.maps.routing;

public abstract interface RouteFeatureWeight {

	public static final int STRICT_EXCLUDE = -3;
	public static final int SOFTEXCLUDE = -2;
	public static final int AVOID = -1;
	public static final int NORMAL = 0;
	public static final int PREFER = 1;;

}
