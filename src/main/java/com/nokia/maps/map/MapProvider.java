package com.nokia.maps.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The base class for providing map tiles. Override this class to create your
 * own tile providers.
 * 
 */
public abstract class MapProvider {

    /**
     * Tile edge in pixels; the constructor accepts only 128 or 256.
     */
    private final int resolution;
    /**
     * Stored as given, with no range check.
     */
    private final long validityPeriod;

    /**
     * @param resolution
     *            the resolution of the map tile
     * @param validityPeriod
     *            the period time of the validity of map tiles
     */
    public MapProvider(int resolution, long validityPeriod) {
        // Rejects every other size, for example 512, before any field is set, so no provider with
        // an odd tile size can be built.
        if (MapDisplay.MAP_RESOLUTION_128_x_128 != resolution
                && MapDisplay.MAP_RESOLUTION_256_x_256 != resolution) {
            throw new IllegalArgumentException("Providers can only provide 128x128 or 256x256 pixel tiles "
                    + resolution + " isn't valid.");
        }
        this.resolution = resolution;
        this.validityPeriod = validityPeriod;
    }

    /**
     * @return The identifier of the map provider
     */
    public abstract String getName();

    /**
     * Returns whether a specific tile is supported.
     * 
     * @param z
     *            = tile z position
     * @param x
     *            = tile x position
     * @param y
     *            = tile y position
     * @return tile indicator whether the tile is supported
     */
    public abstract boolean isTileSupported(int z, int x, int y);

    /**
     * Returns the map tile image for a given tile position.
     * 
     * @param z
     *            = tile z position
     * @param x
     *            = tile x position
     * @param y
     *            = tile y position
     * @return tile image as byte array
     * @throws IOException
     * @throws InterruptedException
     */
    public abstract byte[] get(int z, int x, int y) throws IOException, InterruptedException;

    /**
     * Converts a byte array to an image.
     * 
     * @param data
     *            = the tile image as byte array
     * @return image for the given byte array
     */
    public abstract Image decode(byte[] data);

    /**
     * Returns the period in milliseconds in which requests to the same tile will
     * be avoided to the provider.
     * 
     * @return the period in milliseconds in which requests to the same tile
     *         will be avoided to the provider.
     */
    public long getValidityPeriod() {
        // A value of 0 or below is returned unchanged; this class gives it no special meaning.
        return validityPeriod;
    }

    /**
     * Returns the resolution of the provided map tiles either 128x128 or
     * 256x256 pixels.
     * 
     * @return the resolution of the provided map tiles
     */
    public int getResolution() {
        // Always 128 or 256, because the constructor refuses any other value.
        return this.resolution;

    }
}
