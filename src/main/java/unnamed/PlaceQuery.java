package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

/**
 * URL of a place search: JSON output, the centre of the search area, and the search term once
 * setQuery adds it.
 */
public final class PlaceQuery extends UrlBuilder {
    /**
     * Constructor
     *
     * @param context ApplicationContext instance
     * @param url     Destination Base Url
     * @param area    search area; its centre is sent
     */
    public PlaceQuery(ApplicationContext context, String url, GeoBoundingBox area) {
        super(url, context);

        // Every request asks for JSON output, which PlaceSearch reads.
        this.addParam("output", "json");

        // Only the centre is sent; PlaceSearch drops results outside the box after reading them.
        GeoCoordinate centre = area.getCenter();

        this.addDoubleParam("lat", centre.getLatitude());
        this.addDoubleParam("long", centre.getLongitude());
    }

    /**
     * Adds the search term, encoded.
     *
     * @param term the search term
     */
    public final void setQuery(String term) {
        // The term is encoded here, so callers pass it raw or it gets encoded twice.
        this.addParam("q", UrlBuilder.encode(term));
    }
}
