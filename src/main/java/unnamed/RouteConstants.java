/*
 * Holds route feature names as an interface constant array, plus a flag whose value comes from a
 * static method run when the interface is initialized.
 */
package unnamed;

/**
 * Enum class of route feature types
 */
public interface RouteConstants {
	
	/**
	 * Interface fields are implicitly public, static and final; this array has 18 entries, from
	 * tollroad at index 0 to unknown at index 17.
	 */
	static final String[] featureNames = {
		"tollroad",
		"motorway",
		"boatFerry",
		"railFerry",
		"publicTransport",
		"tunnel",
		"dirtRoad",
		"park",
		"HOVLane",
		"stairs",
		"gatedArea",
		"privateRoad",
		"station",
		"unpaved",
		"fourWheelDrive",
		"noThroughRoad",
		"scenic",
		"unknown",
	};

	boolean initialized = initialize();
	
	static boolean initialize() {
		
		final String[] transportModeNames = {"car", "pedestrian", "publicTransport", "truck", "bicycle"};
		final int[] transportModeValues = {0, 1, 2, 3, 4};
		
		final String[] routingTypeNames = {"shortest", "fastest", "fastestNow", "directDrive", "economic", "scenic"};
		final int[] routingTypeValues = {0, 1, 2, 3, 4, 5};
		
		final String[] trafficModeNames = {"enabled", "disabled", "default"};
		final int[] trafficModeValues = {0, 1, 2};
		
		return true;
	}
	
}
