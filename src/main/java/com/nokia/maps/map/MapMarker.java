package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

import javax.microedition.lcdui.Image;

/**
 * This implementation represents generic marker object.
 * The marker can be created with any predefined Image.
 *
 */
public class MapMarker extends MapObject {

    /**
     * Coordinates the anchor point of this marker object.
     */
    public Point anchor = new Point(0, 0);
    /**
     * The map coordinate on which the pin originates
     */
    public GeoCoordinate coordinate;
    /**
     * The image to be rendered on the mapDisplay
     */
    public Image image;

    /**
     * Sets the ground point of this <code>MapMarker</code>.
     * This point is specified in coordinates relative to the image itself.
     * Where {0,0} is the upper left corner of the Image thats being rendered.
     * The default value of the anchor point is {0,0}.
     *
     * @param anchor Point specifying the display position of the object with respect to its location on the Map
     */
    public void setAnchor(Point anchor) {
        // Kept by reference, and null is not rejected. The coordinates are relative to the image,
        // with {0,0} at its upper left corner.
        this.anchor = anchor;
    }
    /**
     * Sets the coordinate location of the <code>MapMarker</code> on the map.
     *
     * @param coord GeoCoordinate of the marker.
     */
    public void setCoordinate(GeoCoordinate coord){
        // Kept by reference, not copied.
        this.coordinate=coord;
    }
}
