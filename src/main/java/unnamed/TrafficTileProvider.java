package unnamed;

import com.nokia.maps.map.MapUrlProvider;

import javax.microedition.lcdui.Image;

/**
 * MapProvider of the traffic overlay: transparent tiles addressed by their quadkey. Traffic is
 * live data, so its tiles are never cached.
 */
public final class TrafficTileProvider extends MapUrlProvider {

    /**
     * The token and app_id parameters, each following an "&", or empty.
     */
    private final String queryParams;

    /**
     * @param resolution the tile size in pixels
     * @param queryParams the token and app_id query string, may be empty
     */
    public TrafficTileProvider(int resolution, String queryParams) {
        // A validity of -1 makes TileWorker skip the cache, as for the map objects layer.
        super(resolution, -1);
        // The base URL already holds a query, so further parameters follow an "&".
        this.queryParams = (queryParams.length() > 0) ? ("&" + queryParams) : "";
    }

    /** {@inheritDoc} */
    public final String getName() {
        // The name is already lower case, so buildKey gives "traffic." followed by the resolution.
        return "traffic";
    }

    /**
     * Every tile is supported.
     */
    public final boolean isTileSupported(int z, int x, int y) {
        return true;
    }

    /**
     * The quadkey has one digit per zoom level, from the highest bit of the column and row down:
     * column bit plus twice the row bit. Example: z 3, x 3, y 5 give "213".
     */
    public final String getTileUrl(int z, int x, int y) {
        // Each call builds a fresh buffer that starts from the base URL.
        StringBuffer buf = new StringBuffer(ServiceUrls.getTrafficTileUrl());
        for (int i = z; i > 0; i -= 1) {
            // At zoom 0 the loop adds no digits, so the URL is the base URL followed only by
            // queryParams.
            buf.append(((x >> (i - 1)) & 1) + 2 * ((y >> (i - 1)) & 1));
        }
        buf.append(queryParams);
        return buf.toString();
    }

    /** {@inheritDoc} */
    public final Image decode(byte[] data) {
        // A byte array that is not a decodable image makes createImage throw instead of returning
        // null.
        return Image.createImage(data, 0, data.length);
    }
}
