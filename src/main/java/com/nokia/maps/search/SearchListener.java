package com.nokia.maps.search;

/**
 * The <code>SearchListener</code> interface defines a callback method
 * which get invoked upon request completion or exception thrown.
 *
 * @see SearchManager
 */
public interface SearchListener {

	/**
	 * Dispatches the results of a completed request.
	 * The results of the request can be obtained on
	 * the search manager fields.
	 * 
	 * @param searchManager the manager that originated the
	 * request
	 * @see SearchManager#getLocations()
	 * @see SearchManager#getPlaces
	 * @see SearchManager#getTypeSuggestions
	 */
	void searchRequestFinished(SearchManager searchManager);
	
	/**
	 * Dispatches an error that occurred while processing a request.
	 * 
	 * @param searchManager the manager that originated the
	 * request
	 * @param error the error occurred
	 */
	void searchRequestError(SearchManager searchManager, Throwable error);

	/**
	 * Dispatches a search manager 'cleared' event.
	 * 
	 * @param searchManager the manager that originated the
	 * request
	 */
	void searchResponseCleared(SearchManager searchManager);
	
}
