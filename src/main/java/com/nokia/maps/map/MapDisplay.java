package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a map display.
 */
public abstract class MapDisplay {

    /**
     * A constant for setting map rendering resolution to AUTO.
     */
    public static int MAP_RESOLUTION_AUTO = -1;
    /**
     * A constant for setting map rendering resolution to 128x128.
     */
    public static int MAP_RESOLUTION_128_x_128 = 128;
    /**
     * A constant for setting map rendering resolution to 256x256.
     */
    public static int MAP_RESOLUTION_256_x_256 = 256;

    /**
     * Indicates the minimum allowed zoom level for this mapDisplay.
     *
     * @return int
     */
    public abstract int getMapMinZoomLevel();

    /**
     * Indicates the maximum allowed zoom level for this mapDisplay.
     *
     * @return int
     */
    public abstract int getMapMaxZoomLevel();

    /**
     * Retrieves zoom level of the mapDisplay.
     * @return zoom-level of the mapDisplay.
     */
    public abstract int getZoomLevel();
    /**
     * Sets zoom level of map around the specified point.
     * Increasing the value of zoom level makes everything double for each
     * zoom level step, while reducing it will halve the dimensions of
     * everything.
     *
     * @param zoomLevel - update zoomLevel.
     * @param pixelx - pixel x co-ordinate at which to zoom around.
     * @param pixely - pixel y co-ordinate at which to zoom around.
     */
    public abstract void setZoomLevel(double zoomLevel, final int pixelx, final int pixely);
    /**
     * Pans the mapDisplay from the co-ordinate specified by
     * "from" to the point specified by the co-ordinate "to".
     *
     * @param from pixel co-ordinate on the screen.
     * @param to mapDisplay will pan to the co-ordinate specified by
     * "to" on screen.
     */
    public abstract void pan(Point from, Point to);

    /**
     * Retrieves current center of the mapDisplay.
     *
     * @return center of the mapDisplay.
     */
    public abstract GeoCoordinate getCenter();

    /**
     * Centers the <code>MapDisplay</code> on the underlying <code>GeoCoordinate</code>.
     * @param geoCoordinate
     */
    public abstract void setCenter(GeoCoordinate geoCoordinate);

    /**
     * Ensures that the <code>MapDisplay</code> zooms to and encapsulates the passed
     * bounding box.
     *
     * @param geoBoxCoordinate the bounding area on the ground to be zoomed
     * @param recursive indicates if the operation to be performed in a recursive manner
     * or not
     */
    public abstract void zoomTo(GeoBoundingBox geoBoxCoordinate, boolean recursive);

    /**
     * Converts Geo coordinate to pixel coordinates.
     *
     * @param geoCoord - input geo coordinates.
     * @return pixel co-ordinate.
     */
    public abstract Point geoToPixel(GeoCoordinate geoCoord);

    /**
     * Converts Pixel co-ordinate to Geo coordinates.
     *
     * @param p - pixel co-ordinates.
     * @return GeoCoordinate
     */
    public abstract GeoCoordinate pixelToGeo(Point p);

    /**
     * Retrieves the tilt angle of the mapDisplay.
     *
     * @return double
     */
    public abstract double getTilt();

    /**
     * Sets the tilt angle of the mapDisplay.
     *
     * @param tilt - tilt <b>degrees</b>.
     * @return double
     */
    public abstract double setTilt(double tilt);

    /**
     * Retrieves the heading of the mapDisplay.
     *
     * @return heading in degrees .
     */
    public abstract double getHeading();

    /**
     * Sets the heading of the mapDisplay.
     *
     * @param heading - heading <b>degrees</b>.
     */
    public abstract void setHeading(double heading);

    /**
     * Retrieves the current mapDisplay state. Helpful for saving the the mapDisplay state,
     * allowing to restore it later to current center, tilt, heading and zoomlevel.
     *
     * @return MapDisplayState representing current mapDisplay state.
     */
    public abstract MapDisplayState getState();

    /**
     * Sets the current mapDisplay state. Helpful for restoring the last mapDisplay state.
     *
     * @param state the MapDisplayState to set the mapDisplay in.
     */
    public abstract void setState(MapDisplayState state);
    /**
     * Adds a map object to the map.
     */
    public abstract void addMapObject(MapObject obj) throws IllegalArgumentException;
    /**
     * Removes a map object from the mapDisplay.
     */
    public abstract void removeMapObject(MapObject obj);
    /**
     * Gets all the map objects currently added on the map.
     */
    public abstract MapObject[] getAllMapObjects();
    /**
     * @return The an array of the supported base map <code>MapProvider</code>s.
     * @see #getBaseMap()
     */
    public abstract MapProvider[] getAvailableBaseMap();
     /**
     * Retrieves all available map overlay types.
     *
     */
    public abstract MapProvider[] getAvailableMapOverlays();
    /**
     * Retrieves currently used base map type.
     *
     */
    public abstract MapProvider getBaseMap(); 
    /**
     * Sets base map.
     *
     * @param mapType base map type
     */
    public abstract void setBaseMapType(MapProvider mapType);
     /**
     * Adds a map type to the map. Refer to {@link MapProvider} for details.
     */
    public abstract void addMapOverlay(MapProvider tp);
    /**
     * Removes a map type, registered earlier.
     */
    public abstract void removeMapOverlay(MapProvider tp);
    /**
     * Gets all the map types currently added on the map.
     *
     */
    public abstract MapProvider[] getAllMapOverlays();
    /**
     * Returns the top <code>MapObject</code> at the given coordinates(exclusive of map components)
     *
     * @param p
     * @return null if nothing is found
     */
    public abstract MapObject getObjectAt(Point p);
    /**
     * Returns the list of <code>MapObject</code>s at the given coordinates(exclusive of map components).
     *
     * @param p
     * @return null if nothing is found
     */
    public abstract MapObject[] getObjectsAt(Point p);
    /**
     * Returns the list of <code>MapObject</code>s within the bounding box specifed by coordinates an upperLeft, lowerRight
     *
     * @param upperLeft
     * @param lowerRight
     * @return
     */
    public abstract MapObject[] getObjectsWithin(Point upperLeft,Point lowerRight);
     /**
     * Adds a component to the mapDisplay.
     *
     */
    public abstract void addMapComponent(MapComponent c);
     /**
     * Removes a component from the mapDisplay, if it is known.
     */
    public abstract void removeMapComponent(MapComponent c);
    /**
     * Gets the components added on the mapDisplay.
     * @return all components
     */
    public abstract MapComponent[] getAllMapComponents();
    /**
     * Gets the component with the given ID.
     * @param ID
     * @return MapComponent if found else null
     */
    public abstract MapComponent getMapComponent(String ID);
    /**
     * Minimum zoom level
     * @return minimum zoom level
     */
    public abstract double getMinZoomLevel();
    /**
     * Maximum zoom level
     * @return maximum zoom level
     */
    public abstract double getMaxZoomLevel();
     /**
     * Minimum tilt level
     * @return minimum tilt level
     */
    public abstract double getMinTilt();
    /**
     * Maximum tilt angle
     * @return maximum tilt angle
     */
    public abstract double getMaxTilt();
    /**
     * Minimum heading
     * @return minimum heading
     */
    public abstract double getMinHeading();
    /**
     * Maximum heading
     * @return maximum heading
     */
    public abstract double getMaxHeading();

    
    
    /**
     * Renders the mapDisplay on the supplied <code>
     * Graphics</code> instance.
     * @param g
     */
    public void paint(Graphics g){
        // Concrete and only forwards to renderMap. MapCanvas.paint calls this before drawing its
        // components, so the components loop runs after this returns. Implementations change map
        // drawing by overriding renderMap, not this method.
        renderMap(g);
    }
    /**
     * Draws only the map itself, on the Graphics of the canvas. Anything drawn here lies under the
     * components that MapCanvas paints next. Clip and translation set by the caller stay in
     * effect.
     */
    public abstract void renderMap(Graphics g);
    /**
     * Sets the <code>MapListener</code> instance of this <code>MapDisplay</code> instance.
     * @param listener
     */
    public abstract void setMapListener(MapListener listener);
     /**
     * Removes all map objects from the mapDisplay.
     */
    public abstract void removeAllMapObjects();
     /**
     * Returns current map canvas width.
     *
     * @return current width of the map canvas
     */
    public abstract int getWidth();
     /**
     * Returns current map canvas height.
     *
     * @return current height of the map canvas
     */
    public abstract int getHeight();
    /**
     * Sets the cache size and path for map tiles.
     *
     * @param  path - refers to a location where the tiles would be
     *              saved.
     * @param cacheSizeLimit cache size limit
     * @param cacheCountLimit cache count limit
     * @throws IOException if the cache cannot be set up
     *
     */
    public abstract void setCache(String path, int cacheSizeLimit, int cacheCountLimit) throws IOException;
    /**
     * Clears all entries from the corresponding tile cache.
     *
     */
    public abstract void clearCache();
    /**
     * Disables the cache which belongs to provided mapDisplay.
     *
     */
    public abstract void disableCache();
    /**
     * Resets the cache limits to the new provided values.
     *
     * @param sizeLimit the updated size limit
     * @param countLimit the updated tile count limit
     *
     */
    public abstract void resetCache(int sizeLimit, int countLimit);
    /**
     * Returns number of objects in cache.
     *
     * @return  cache size in terms of number of cached objects.
     */
    public abstract int getNumberOfCachedObjects();
    /**
     * Returns percentage of free cache memory.
     *
     * @return free cache percentage
     */
    public abstract int getCurrentFreePercentage();
}
