package com.nokia.maps.search;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoCoordinate;

import unnamed.SearchManagerImpl;

/**
 * The <code>SearchManager</code> class is responsible
 * for search requests (such as places, POIs and
 * address search). States of the requests
 * are notified through a SearchListener.
 *
 * @see SearchListener
 */
public abstract class SearchManager {

	/**
	 * Created on the first getInstance call and never reset, so every caller shares one manager.
	 * That manager holds one listener, one result set and one result limit.
	 */
	private static SearchManager instance;

	/**
	 * Gets the sole instance of search manager.
	 * @return the search manager
	 */
	public static SearchManager getInstance(){
		// The first call fixes the concrete type. SearchManagerImpl is the only class this method
		// ever constructs, so callers cannot substitute another implementation through it.
		if (instance == null) {
			instance = new SearchManagerImpl();
		}

		// Later calls return the same object. A listener set by one caller therefore replaces
		// another's, and clear() empties results for everyone holding the instance.
		return instance;
	}

	/**
	 * Performs an address search. The input to the search is a collection
	 * of values specified in address fields. The search request is performed
	 * asynchronously. The search  results are notified through the
	 * search listener callback.
	 *
	 * @param address the request of the geocode search.
	 * @param center the map view bounding box to center the search result.
	 */
	public abstract void geocode(Address address, GeoArea center);

	/**
	 * Performs an address search. The input to the search
	 * is a string representation of the object, i.e. address.
	 *
	 * @param searchTerm the query term to search
	 * @param center the map view bounding box to center the search result.
	 */
	public abstract void geocode(String searchTerm, GeoArea center);

	/**
	 * Performs a reverse geo code search for a given coordinate.
	 * 
	 * @param coords the coordinates to search the address
	 */
	public abstract void reverseGeocode(GeoCoordinate coords);

	/**
	 * Gets a list of geocode results.
	 * 
	 * @return the search result list
	 */
	public abstract Location[] getLocations();
	/**
	 * Performs a places search. The search request is performed
	 * asynchronously. The search results are notified through the
	 * search listener callback.
	 *
	 * @param categories the categories to search
	 * @param center the map view bounding box to center the search result
	 */
	public abstract void placeSearch(String[] categories, GeoArea center);

	/**
	 * Performs a places search. The search request is performed
	 * asynchronously. The search results are notified through the
	 * search listener callback.
	 *
	 * @param searchTerm the query term
	 * @param categories the categories to search
	 * @param center the map view bounding box to center the search result.
	 */
	public abstract void placeSearch(String searchTerm, String[] categories, GeoArea center);
		
	/**
	 * Searches for a POI (Point of Interest).  The search request 
	 * is performed asynchronously. The search result are notified 
	 * through the search listener callback.
	 * 
	 * @param center the map view bounding box to center the search result.
	 * @param searchTerm the query searchTerm.
	 */
	public abstract void search(GeoArea center, String searchTerm);

	/**
	 * Get the type suggestions from a place search request
	 * @return the suggestion types suggestions
	 */
	public abstract String[] getTypeSuggestions();
	
	/**
	 * Get the place search results
	 * @return the place search result list
	 */
	public abstract Place[] getPlaces();

	/**
	 * Removes all suggestions from the previous requests.
	 * Results got cleared after invoking this method.
	 */
	public abstract void clear();

	/**
	 * Sets a listener that fires the SearchListener
	 * events to the listener callback.
	 * 
	 * @param listener the listener to fire request
	 * events
	 */
	public abstract void setListener(SearchListener listener);

	/**
	 * Sets the maximum limit of the search results
	 * 
	 * @param maxResults the maximum number of search results
	 */
	public abstract void setMaxResults(int maxResults);

	/**
	 *  Gets the maximum limit of the search results
	 *
	 * @return the maximum search result limit
	 */
	public abstract int getMaxResults();
}
