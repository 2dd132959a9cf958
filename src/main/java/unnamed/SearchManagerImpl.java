/*
 * Implements the search API on three tasks: one for address or alias geocoding, one for reverse
 * geocoding and one for place search. Each public search checks that the most recently started
 * task is idle, builds that task's request URL or query, applies an optional bounding box, then
 * calls startSearch. startSearch runs the fetch on a new thread when a listener is set and on the
 * caller's thread otherwise. Results stay on the tasks, and the getters choose among them using
 * lastSearch.
 */
package unnamed;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;
import com.nokia.maps.search.SearchListener;
import com.nokia.maps.search.SearchManager;

import java.io.IOException;

public final class SearchManagerImpl extends SearchManager implements Runnable
{
    private SearchListener listener;
    private LocationSearch reverseSearch;
    private LocationSearch geocodeSearch;
    private PlaceSearch placeSearchEngine;
    /**
     * The task most recently started. Only this one is checked for busy state, so a new request of
     * any kind is refused while it runs.
     */
    private SearchTaskBase activeSearch;
    /**
     * Set by the geocode and reverse geocode calls only, to tell getLocations which location
     * results to return. Place searches do not change it.
     */
    private SearchTaskBase lastSearch;
    private int maxResults;

    public SearchManagerImpl()
    {
        reverseSearch = new LocationSearch(ApplicationContext.getInstance());
        geocodeSearch = new LocationSearch(ApplicationContext.getInstance());
        placeSearchEngine = new PlaceSearch(ApplicationContext.getInstance());

        // Starting with an idle task lets the first isActive check pass without a null test.
        activeSearch = geocodeSearch;
        // No limit by default; setMaxResults accepts only positive values.
        maxResults = Integer.MAX_VALUE;
    }

    public final void clear()
    {
        // Each result array is replaced with an empty one, so the getters still never return null
        // after a clear.
        geocodeSearch.results = new Location[0];
        reverseSearch.results = new Location[0];
        placeSearchEngine.places = new Place[0];

        if (listener != null)
        {
            listener.searchResponseCleared(this);
        }
    }

    public final void geocode(final Address searchAddress, final GeoArea filterArea)
    {
        // Checked before the arguments, so a call made while busy fails with IllegalStateException
        // even if its arguments are bad.
        if (activeSearch.isActive())
        {
            throw new IllegalStateException("Already active.");
        }

        if (searchAddress == null)
        {
            throw new IllegalArgumentException("address cannot be null");
        }

        if (filterArea != null && filterArea.isValid() == false)
        {
            throw new IllegalArgumentException("spatial filter is invalid");
        }

        lastSearch = geocodeSearch;
        final UrlBuilder query = geocodeSearch.createRequest();

        query.addPathSegment("geocoder/gc");
        query.addPathSegment("2.0");

        String country = searchAddress.getCountryCode();

        // The country parameter is always sent, with "-" used when no country code is given. The
        // other address fields are only added when present.
        if (country == null)
        {
            country = "-";
        }

        query.addParam("country", UrlBuilder.encode(country));
        query.addParamIfNotNull("state", UrlBuilder.encode(searchAddress.getState()));
        query.addParamIfNotNull("city", UrlBuilder.encode(searchAddress.getCity()));
        query.addParamIfNotNull("zip", UrlBuilder.encode(searchAddress.getPostalCode()));
        query.addParamIfNotNull("street", UrlBuilder.encode(searchAddress.getStreet()));
        query.addParamIfNotNull("number", UrlBuilder.encode(searchAddress.getHouseNumber()));

        // A null filter area leaves the task's bounding box as it was.
        applyArea(geocodeSearch, filterArea);
        startSearch(geocodeSearch);
    }

    public final void geocode(final String locationAlias, final GeoArea filterArea)
    {
        if (activeSearch.isActive())
        {
            throw new IllegalStateException("Already active.");
        }

        if (locationAlias == null)
        {
            throw new IllegalArgumentException("location cannot be null");
        }

        if (filterArea != null && filterArea.isValid() == false)
        {
            throw new IllegalArgumentException("spatial filter is invalid");
        }

        lastSearch = geocodeSearch;
        final UrlBuilder query = geocodeSearch.createRequest();

        query.addPathSegment("geocoder/gc");
        query.addPathSegment("2.0");
        // The alias is passed through UrlBuilder.encode, as the address fields are.
        query.addParam("obloc", UrlBuilder.encode(locationAlias));

        applyArea(geocodeSearch, filterArea);
        startSearch(geocodeSearch);
    }

    public final Location[] getLocations()
    {
        // Any value other than the geocode task, including the initial null, selects the reverse
        // geocode results.
        return (lastSearch == geocodeSearch ? geocodeSearch.results : reverseSearch.results);
    }

    public final Place[] getPlaces()
    {
        return placeSearchEngine.places;
    }

    public final String[] getTypeSuggestions()
    {
        // Always throws, so callers cannot get type suggestions from this manager.
        throw new ServiceError("not supported");
    }

    public final void placeSearch(final String[] types, final GeoArea area)
    {
        if (activeSearch.isActive())
        {
            throw new IllegalStateException("Already active.");
        }

        if (area == null)
        {
            throw new IllegalArgumentException();
        }

        // Place searches require an area, unlike geocoding, where the filter is optional.
        applyArea(placeSearchEngine, area);

        // Place searches without text send only the area and the categories.
        addTypes(placeSearchEngine.buildQuery(), types);

        startSearch(placeSearchEngine);
    }

    public final void placeSearch(final String query, final String[] types, final GeoArea area)
    {
        if (activeSearch.isActive())
        {
            throw new IllegalStateException("Already active.");
        }

        if (area == null || query == null)
        {
            throw new IllegalArgumentException();
        }

        applyArea(placeSearchEngine, area);

        PlaceQuery searchQuery = placeSearchEngine.buildQuery();
        searchQuery.setQuery(query);
        addTypes(searchQuery, types);

        startSearch(placeSearchEngine);
    }

    /**
     * No argument check is made here; the coordinates are read directly when building the query.
     */
    public final void reverseGeocode(final GeoCoordinate coordinates)
    {
        if (activeSearch.isActive())
        {
            throw new IllegalStateException("Already active.");
        }

        lastSearch = reverseSearch;
        // A fresh query is built on every call against the current region's location URL (the
        // same host as its geocode URL).
        final UrlBuilder query = reverseSearch.createRequest();
        query.addPathSegment("geocoder/rgc");
        query.addPathSegment("2.0");
        // Latitude and longitude go as the lat and long parameters, after the geocoder/rgc/2.0
        // path.
        query.addDoubleParam("lat", coordinates.getLatitude());
        query.addDoubleParam("long", coordinates.getLongitude());
        startSearch(reverseSearch);
    }

    public final void search(final GeoArea area, final String query)
    {
        if (activeSearch.isActive())
        {
            throw new IllegalStateException("Already active.");
        }

        if (area == null || query == null)
        {
            throw new IllegalArgumentException();
        }

        // Same as the text placeSearch, but no categories are added.
        applyArea(placeSearchEngine, area);

        PlaceQuery searchQuery = placeSearchEngine.buildQuery();
        searchQuery.setQuery(query);

        startSearch(placeSearchEngine);
    }

    public final void setListener(SearchListener newListener)
    {
        listener = newListener;
    }

    public final int getMaxResults()
    {
        return maxResults;
    }

    public final void setMaxResults(int newMax)
    {
        if (newMax <= 0)
        {
            throw new IllegalArgumentException("max results invalid:" + newMax);
        }

        maxResults = newMax;
    }

    /**
     * The task is marked active before any work starts, so calls made during the run are refused
     * by the isActive checks.
     */
    private void startSearch(SearchTaskBase task)
    {
        activeSearch = task;
        activeSearch.setActive(true);

        if (listener != null)
        {
            new Thread(this).start();
        }
        else
        {
            // Without a listener the caller blocks, and any ServiceError is thrown straight to it.
            runSearch();
        }
    }

    private void runSearch()
    {
        try
        {
            // maxResults is passed to each fetch, so a change affects only searches started
            // afterwards.
            activeSearch.fetch(maxResults);
        }
        catch (IOException ex)
        {
            // Only I/O failures are wrapped, as a ServiceError with code 1.
            throw new ServiceError(ex.toString(), 1);
        }
    }

    public final void run()
    {
        try
        {
            runSearch();
            // The finished callback runs only if the fetch returned normally. Any Throwable,
            // including one thrown from this callback, goes to searchRequestError instead.
            listener.searchRequestFinished(this);
        }
        catch (Throwable err)
        {
            listener.searchRequestError(this, err);
        }
    }

    /**
     * Sends the place types as one comma-separated parameter; null or no types send none.
     */
    private static void addTypes(UrlBuilder query, String[] types)
    {
        if (types != null && types.length > 0)
        {
            // Each type is URL-encoded on its own before joining, so {"cafe", "bar"} becomes
            // "cafe,bar" and commas inside a type cannot split it.
            StringBuffer list = new StringBuffer(UrlBuilder.encode(types[0]));

            for (int i = 1; i < types.length; i++)
            {
                list.append(',').append(UrlBuilder.encode(types[i]));
            }

            query.addParam("categories", list.toString());
        }
    }

    /**
     * Only bounding boxes are supported; any other GeoArea is rejected with
     * IllegalArgumentException. A null area is ignored, so the task keeps its previous box.
     */
    private static void applyArea(SearchTaskBase task, GeoArea area)
    {
        if (area != null)
        {
            if (!(area instanceof GeoBoundingBox))
            {
                throw new IllegalArgumentException("not supported area type");
            }

            task.setBoundingBox((GeoBoundingBox)area);
        }
    }
}
