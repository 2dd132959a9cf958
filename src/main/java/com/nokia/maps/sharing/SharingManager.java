package com.nokia.maps.sharing;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;

import unnamed.SharingUrlBuilder;

/**
 * The <code>SharingManager</code> is responsible
 * for construction of URLs of the map related data.
 */
public abstract class SharingManager {

	/**
	 * Public scheme codes 0, 1 and 2. Callers may pass these ints around directly, so changing the
	 * values changes their meaning for existing code.
	 */
	public final static int NORMAL_DAY  = 0;
	public final static int HYBRID_DAY  = 1;
	public final static int TERRAIN_DAY = 2;
	/**
	 * Created on the first getInstance call and kept for the life of the class, so all callers
	 * share one URL builder.
	 */
	private static SharingManager instance = null;
	
	public static SharingManager getInstance() {
		// The first call decides the concrete type. SharingUrlBuilder is the only class ever built
		// here.
		if (instance == null) {
			instance = new SharingUrlBuilder();
		}

		return instance;
	}

	/**
	 * Gets a map URL that is used for external applications
	 * to obtain a map picture in a certain scheme, view and
	 * image size.
	 *
	 * @param display the display that a URL is requested
	 * @return the map URL
	 */
	public abstract String getMapUrl(MapDisplay display);

	/**
	 * Gets a place URL that is used for external applications.
	 *
	 * @param place the place that holds places information and
	 * it's corresponding locations.
	 * @param width the width of the resulted image
	 * @param height the height of the resulted image
	 * @return the URL for places search
	 */
	public abstract String getPlaceUrl(Place place, int width, int height);

	/**
	 * Gets a POI search result URL that is used for external applications.
	 *
	 * @param coordinates the coordinates of the POI's
	 * @param zoom value of zoom level of the map.
	 * @return the URL for POI search
	 */
	public abstract String getPoiUrl(GeoCoordinate[] coordinates, int zoom);

	/**
	 * Gets a URL of geocode search that is used for external applications.
	 *
	 * @param location the location that holds search information and it's
	 * corresponding coordinates.
	 * @param width the width of the resulted image
	 * @param height the height of the resulted image
	 * @return the URL for location/geocode search
	 */
	public abstract String getLocationUrl(Location location, int width, int height);

	/**
	 * Gets a URL of geocode search that is used for external applications.
	 *
	 * @param location the location that holds search information and it's
	 * corresponding coordinates
	 * @param width the width of the resulted image
	 * @param height the height of the resulted image
	 * @return the URL for location/geocode search
	 */
	public abstract String getLocationUrl(Location location, int width, int height, boolean useNavigation);

}
