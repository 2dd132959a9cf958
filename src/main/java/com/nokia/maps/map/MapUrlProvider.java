package com.nokia.maps.map;

import java.io.IOException;

import unnamed.HttpFetcher;

/**
 * 
 * The base class for providers using a pre-defined set of URLs to supply map
 * tiles. Override this class to create your own custom URL based tile providers
 * by overriding getTileUrl()
 * 
 * 
 */
public abstract class MapUrlProvider extends MapProvider {

    /**
     * Shared by every instance; a subclass overrides getMimeType to request another type.
     */
    private static String mimeType = "image/png";

    /**
     * 
     * @param resolution
     *            The resolution of the map tile
     * @param validityPeriod
     *            The period time of the validity of map tiles
     */
    public MapUrlProvider(int resolution, long validityPeriod) {
        super(resolution, validityPeriod);
    }

    /**
     * 
     * @see MapProvider
     */
    public final byte[] get(int z, int x, int y) throws IOException, InterruptedException {
        // A new fetcher is made on every call, so no fetch state is shared between tile requests.
        HttpFetcher httpFetcher = new HttpFetcher();
        // The URL and MIME type are read again on each call, so overrides can return different
        // values for each tile.
        return httpFetcher.fetch(getTileUrl(z, x, y), getMimeType());
    }

    /**
     * Returns URL for tile position for the selected provider
     * 
     * @param z
     *            int z position of the tile
     * @param x
     *            int x position of the tile
     * @param y
     *            int y position of the tile
     * @return tile URL as String
     */
    public abstract String getTileUrl(int z, int x, int y);

    /**
     * Used to decide which MIME type is used towards the server
     * 
     * @return String of MIME type as defined for HTTP
     */
    public String getMimeType() {
        return mimeType;
    }

}
