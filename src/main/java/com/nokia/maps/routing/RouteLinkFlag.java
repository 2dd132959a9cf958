package com.nokia.maps.routing;

/**
 * Adds link flag keywords to the feature keywords it inherits. RouteSummary.setLinkFlags writes
 * UNKNOWN from here in place of any flag not found in RouteConstants.featureNames.
 */
public abstract interface RouteLinkFlag extends RouteFeature {
	
	public static final String GATED_AREA = "gatedArea";
    public static final String  PRIVATE_ROAD = "privateRoad";
    public static final String  STATION = "station";
    public static final String  UNPAVED = "unpaved";
    public static final String  FOUR_WHEEL_DRIVE = "fourWheelDrive";
    public static final String  NO_THROUGH_ROAD = "noThroughRoad";
    public static final String  SCENIC = "scenic";
    public static final String  UNKNOWN = "unknown";

}
