/*
 * Runs a location search against the current region's location service. createRequest builds and
 * stores a SearchRequest, which must happen before fetch, because fetch turns that request into
 * the URL. fetch parses the JSON reply through LocationResponseParser, using the bounding box held
 * by the base class as a filter, and stores the locations in results.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.search.Location;

import java.io.IOException;

public final class LocationSearch extends SearchTaskBase {
    public Location[] results = new Location[0];
    private ApplicationContext context;
    private SearchRequest request;

    public LocationSearch(ApplicationContext ctx) {
        this.context = ctx;
    }

    /**
     * Runs the search request and stores the parsed locations.
     *
     * @param maxResults maximum number of results, Integer.MAX_VALUE for no
     *                   limit parameter
     *
     * @throws IOException if reading the response fails
     */
    public final void fetch(int maxResults) throws IOException {
        // Parser for the search response
        LocationResponseParser parser = new LocationResponseParser();
        super.connection = new MapDataReader();

        try {
            String url;

            // Integer.MAX_VALUE leaves out the total parameter; for example, 10 appends
            // "&total=10".
            if (maxResults != Integer.MAX_VALUE) {
                url = request.toString() + "&total=" + Integer.toString
                        (maxResults);
            } else {
                url = request.toString();
            }

            super.connection.open(url);
            this.results = parser.parse(new JsonStreamReader(super.connection.
                    openInputStream()), maxResults, super.boundingBox);
        } finally {
            // Runs even on failure: the connection and bounding box are cleared and the task is
            // marked inactive, while results keeps its previous value if parsing threw.
            super.connection.close();
            super.connection = null;
            super.boundingBox = null;

            this.setActive(false);
        }
    }

    public final SearchRequest createRequest() {
        this.request = new SearchRequest(context,
                                         ServiceUrls.forCurrentRegion()
                .getLocationUrl());

        return this.request;
    }
}
