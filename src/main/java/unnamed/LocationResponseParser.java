package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.Location;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads a search response as a token stream; the numbers passed to expect and next are token codes
 * of JsonReader.
 */
public final class LocationResponseParser {
    /** Total received document Number */
    private int total = -1;

    /**
     * Default constructor
     */
    public LocationResponseParser() {}

    /**
     * Parse Json Search Response
     *
     * @param reader   JSON reader
     * @param maxItems maximum number of results
     * @param bb       selected bounding box
     *
     * @return Parsed Location array
     *
     * @throws IOException if I/O errors occurs.
     */
    public final Location[] parse(JsonReader reader, int maxItems,
                                  GeoBoundingBox bb) throws IOException {
        final Vector locations = new Vector();

        // The header fields must arrive in this order: resultCode, resultDescription,
        // resultsTotal.
        reader.expect(62);

        reader.expect(58, "resultCode");

        String resultCode = reader.readText();

        reader.expect(58, "resultDescription");

        String resultDescription = reader.readText();

        reader.expect(58, "resultsTotal");
        this.total = reader.readInt();

        /* If received document number is below desired document amount just 
         * keep received amount. */
        if (maxItems > this.total) {
            maxItems = this.total;
        }

        // A total of zero or less is treated as a failure even if resultCode is not FAILED, so an
        // empty result throws instead of returning an empty array.
        if ((this.total <= 0) || resultCode.equals("FAILED")) {
            // The service failed to return any results.
            throw new ServiceError((resultCode + " ") + this.total + (" "
                    + resultDescription), 1);
        }

        reader.expect(62);

        // Each location object starts with code 62; anything else ends the list.
        while (reader.next() == 62) {
            Location loc = parseLocation(reader);

            // there is bounding box but location is not in box
            if (bb != null && loc.getDisplayPosition() != null && !bb.contains
                    (loc.getDisplayPosition())) {
                loc = null;
            }

            if (loc != null) {
                locations.addElement(loc);
            }
        }

        reader.expect(60);
        reader.expect(45);

        // Filtering can leave fewer locations than the total, so the array is sized to what was
        // kept, e.g. total 5 with 2 inside the box gives 2.
        if (locations.size() < maxItems) {
            maxItems = locations.size();
        }

        final Location[] locs = new Location[maxItems];

        for (int i = 0; i < locs.length; i++) {
            locs[i] = (Location) locations.elementAt(i);
        }

        return locs;
    }

    /**
     * Parse single location node
     *
     * @param reader   JsonReader
     * @return Parsed location
     * @throws IOException if any error occurs, it will be thrown
     */
    private Location parseLocation(JsonReader reader) throws IOException {
        Location location = new Location();

        // Reads fields until the closing code 60; unknown scalar and object fields are skipped.
        while (true) {
            if (reader.next() == 60) {
                break;
            }

            if (reader.peek() == 58) {
                if (reader.name().equals("title")) {
                    location.setLabel(reader.readText());
                } else {
                    reader.expectName("language");
                }
            } else if (reader.peek() == 62) {
                if (reader.name().equals("location")) {
                    reader.expect(62, "position");
                    location.setDisplayPosition(parseCoordinate(reader));

                    reader.expect(60);

                    // The bounding box inside location is optional; it is parsed only when another
                    // object follows position.
                    if (reader.next() == 62) {
                        reader.expectName("boundingBox");
                        reader.expect(62, "topLeft");

                        GeoCoordinate tl = parseCoordinate(reader);
                        reader.expect(60);
                        reader.expect(62, "bottomRight");

                        GeoCoordinate br = parseCoordinate(reader);
                        reader.expect(60);

                        reader.expect(60);

                        // Makes the top-left latitude the larger one, so the box is valid whatever
                        // order the service sends the corners in.
                        if (tl.getLatitude() < br.getLatitude()) {
                            double t = tl.getLatitude();
                            tl.setLatitude(br.getLatitude());
                            br.setLatitude(t);
                        }

                        GeoBoundingBox gb = new GeoBoundingBox();
                        gb.setTopLeft(tl);
                        gb.setBottomRight(br);

                        location.setMapView(gb);

                        reader.expect(60);
                    }

                    // Skips any remaining location fields up to its closing token.
                    reader.skipTo(60);
                } else if (reader.name().equals("address")) {
                    location.setAddress(TileCache.parseAddress(reader));
                } else {
                    reader.expectName("alternatives");
                    reader.skipValue();
                }
            }
        }

        return location;
    }

    /**
     * Given JsonReader, this method parses 2 attributes(Latitude, Longitude)
     *
     * @param reader JsonReader
     * @return Parsed Json Coordinate
     * @throws IOException if the reading throws
     */
    static GeoCoordinate parseCoordinate(JsonReader reader)
            throws IOException {
        final GeoCoordinate coord = new GeoCoordinate();

        reader.expect(58, "latitude");
        coord.setLatitude(reader.readDouble());
        reader.expect(58, "longitude");
        coord.setLongitude(reader.readDouble());

        return coord;
    }
}
