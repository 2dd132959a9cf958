package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.Contact;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;

import java.io.IOException;
import java.util.Vector;

/**
 * Place search task: asks the place service for the places around the centre of the search area
 * and keeps them as Place objects. The response has the geocoder's envelope (resultCode,
 * resultDescription, resultsTotal, results); each result holds placeId, name, categories, one
 * location (label, position, address) and an optional contact.
 */
public final class PlaceSearch extends SearchTaskBase {
    /**
     * Empty, not null, before the first fetch; a fetch that throws leaves the previous result in
     * place.
     */
    public Place[] places = new Place[0];
    private ApplicationContext context;
    private PlaceQuery query;

    public PlaceSearch(ApplicationContext ctx) {
        this.context = ctx;
    }

    /**
     * Runs the place search request and stores the parsed places.
     *
     * @param maxResults maximum number of results, Integer.MAX_VALUE for no
     *                   limit parameter
     *
     * @throws IOException if reading the response fails
     */
    public final void fetch(int maxResults) throws IOException {
        // A new reader for each fetch; the finally block closes and clears it.
        super.connection = new MapDataReader();

        try {
            String url;

            // Integer.MAX_VALUE means no limit, so no total parameter is added to the URL.
            if (maxResults != Integer.MAX_VALUE) {
                // buildQuery must have run first, else query is null, e.g. maxResults 10 appends
                // "&total=10".
                url = query.toString() + "&total=" + Integer.toString(maxResults);
            } else {
                url = query.toString();
            }

            super.connection.open(url);
            this.places = parse(new JsonStreamReader(super.connection.openInputStream()),
                                maxResults, super.boundingBox);
        } finally {
            // As in LocationSearch: the filter is used for one search only, and the task is
            // free again even when open or parse throws.
            super.connection.close();
            super.connection = null;
            super.boundingBox = null;

            this.setActive(false);
        }
    }

    /**
     * Replaces any earlier query with one around the centre of the bounding box set just before,
     * so setBoundingBox must be called first; fetch uses the query created last.
     */
    public final PlaceQuery buildQuery() {
        // The regional service URL is fixed when the query is built, not when it is fetched.
        this.query = new PlaceQuery(context, ServiceUrls.forCurrentRegion().getWhereUrl(),
                                    super.boundingBox);

        return this.query;
    }

    /**
     * Reads the response; no result at all is a ServiceError, as for the geocoder, and places
     * outside the bounding box are left out.
     */
    private static Place[] parse(JsonReader reader, int maxItems, GeoBoundingBox bb)
            throws IOException {
        final Vector found = new Vector();

        // The envelope must start with resultCode, resultDescription and resultsTotal, in this
        // order; any other order fails.
        reader.expect(62);
        reader.expect(58, "resultCode");

        String resultCode = reader.readText();

        reader.expect(58, "resultDescription");

        String resultDescription = reader.readText();

        reader.expect(58, "resultsTotal");

        int total = reader.readInt();

        if ((total <= 0) || resultCode.equals("FAILED")) {
            // The message is code, total and description, e.g. "FAILED 0 no match".
            throw new ServiceError((resultCode + " ") + total + (" " + resultDescription), 1);
        }

        reader.expect(62, "results");

        // Each result must be an object; the loop ends on the array's closing token.
        while (reader.next() == 62) {
            Place place = parsePlace(reader);
            Location[] locs = place.getLocations();

            // As in LocationResponseParser: a place whose position lies outside the box is left out.
            if (bb != null && locs != null && locs[0].getDisplayPosition() != null
                    && !bb.contains(locs[0].getDisplayPosition())) {
                continue;
            }

            found.addElement(place);
        }

        // The envelope must close straight after the results and be followed by the end of input.
        reader.expect(60);
        reader.expect(45);

        // The limit applies after filtering, so up to maxItems places inside the box are kept in
        // response order, e.g. 10 found and a limit of 5 keep the first 5.
        final Place[] result = new Place[Math.min(maxItems, found.size())];

        for (int i = 0; i < result.length; i++) {
            result[i] = (Place) found.elementAt(i);
        }

        return result;
    }

    /**
     * Reads one result object; unknown members are skipped.
     */
    private static Place parsePlace(JsonReader reader) throws IOException {
        final Place place = new Place();

        // Nested containers are consumed by their own readers, so the closing token seen here is
        // always this object's.
        while (reader.next() != 60) {
            final String n = reader.name();

            // Other scalar members are dropped by the next call, since a scalar is a single token.
            if (reader.peek() == 58) {
                if ("placeId".equals(n)) {
                    place.setPid(reader.readText());
                } else if ("name".equals(n)) {
                    place.setName(reader.readText());
                }
            } else if ("categories".equals(n)) {
                final Vector categories = new Vector();

                // Categories must be scalars; readText fails on a nested container.
                while (reader.next() != 60) {
                    categories.addElement(reader.readText());
                }

                final String[] array = new String[categories.size()];

                categories.copyInto(array);
                place.setCategories(array);
            } else if ("location".equals(n)) {
                // A second "location" member replaces the first.
                place.setLocations(new Location[] { parseLocation(reader) });
            } else if ("contact".equals(n)) {
                place.setContact(parseContact(reader));
            } else {
                reader.skipValue();
            }
        }

        return place;
    }

    /**
     * Reads a location object: label, position and address.
     */
    private static Location parseLocation(JsonReader reader) throws IOException {
        final Location location = new Location();

        while (reader.next() != 60) {
            final String n = reader.name();

            if (reader.peek() == 58) {
                if ("label".equals(n)) {
                    location.setLabel(reader.readText());
                }
            } else if ("position".equals(n)) {
                location.setDisplayPosition(LocationResponseParser.parseCoordinate(reader));
                // Expects parseCoordinate to stop before the position object's closing token,
                // which this consumes.
                reader.expect(60);
            } else if ("address".equals(n)) {
                location.setAddress(TileCache.parseAddress(reader));
            } else {
                reader.skipValue();
            }
        }

        return location;
    }

    /**
     * Reads a contact object; each of its members is optional.
     */
    private static Contact parseContact(JsonReader reader) throws IOException {
        final Contact contact = new Contact();

        while (reader.next() != 60) {
            final String n = reader.name();

            // These members must be scalars; others are skipped, and skipValue leaves a scalar as
            // it is, which is right for a one-token value.
            if ("phone".equals(n)) {
                contact.setPhone(reader.readText());
            } else if ("email".equals(n)) {
                contact.setEmail(reader.readText());
            } else if ("url".equals(n)) {
                contact.setUrl(reader.readText());
            } else if ("fax".equals(n)) {
                contact.setFax(reader.readText());
            } else {
                reader.skipValue();
            }
        }

        return contact;
    }
}
