package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * The base class of a line shape.
 * This class represents a series of line segments connecting
 * an arbitrary amount of map coordinates (GeoCoordinates).
 */
public abstract class MapPolyline extends MapObject {

    /**The path that is rendered for this class.*/
    public GeoCoordinate[] path;
    /**
     * The alpha byte is ff, so the default line is opaque black.
     */
    private int color = 0xff000000; // Black color is used, unless a different color is specified
    /**
     * Creates a MapPolyline object to represent a line segment between
     * the given coordinates (GeoCoordinates).
     *
     * @param path an Path of the line
     */
    public MapPolyline(GeoCoordinate []path){

        // The array is kept by reference and is public, so changes made through either reference
        // change the line.
        this.path=path;
    }

    /**
     * Returns the geographical location on the line that is the nearest to given
     * GeoCoordinate.
     *
     * @param c The geographic location
     * @return The nearest point to given geo location that resides on the polyline path
     */
    public abstract GeoCoordinate getNearest(GeoCoordinate c);
    /**
     * Returns the index of the segment that is closest to given
     * <code>GeoCoordinate</code>.
     *
     * @param c The geographic location
     * @return The index of segment that is closest to given geo location
     */
    public abstract int   getNearestIndex(GeoCoordinate c);
    /**
     * Sets the color of the MapPolyline.
     * @param color the color value in ARGB format.
     */
    public void setColor(int color) {
            this.color = color;
    }
    /**
     * Returns the color of the <code> MapPolyline</code> as ARGB value.
     *
     * @return Color as ARGB value
     */
    public int getColor() {
        return color;
    }
}
