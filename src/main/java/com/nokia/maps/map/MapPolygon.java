package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * The base class for generic n-polygon with arbitrary geoCoordinate boundary.
 */
public abstract class MapPolygon extends MapObject {

    protected GeoCoordinate[] path;
    /**
     * The alpha byte is ff, so the default border is opaque black.
     */
    private int color = 0xff000000; // Black color is used, unless a different color is specified
    /** Creates a new polygon with arbitrary <code>GeoCoordinate</code> boundary specified.
    *
    * <p> The color of the border is black and the alpha value is set to 0xFF (means
    * fully opaque). If other color or alpha are needed, then the methods
    * {@linkplain #setColor(int)} need to be used to do so.
    * </p>
    * @param path the polygon boundary.
    */
    public MapPolygon(GeoCoordinate[] path){
        // The array is kept by reference, not copied, so later changes to its elements change the
        // polygon.
        this.path=path;
    }

    /**
     * Sets the color of the boundary for this polygon.
     *
     * @param color the color value in ARGB format.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the color of the border of the polygon.
     *
     * @return Color as ARGB value
     */
    public int getColor() {
        return color;
    }
    

}
