package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * <p>
 * MapStandardMarker class represents a StandardMarker type object on the map.
 * </p>
 */

public abstract class MapStandardMarker extends MapObject {
    /**
     * The fields are public, so they can be changed directly as well as through the setters.
     */
    public GeoCoordinate coordinate;
    public int size;
    public String text;
    public MapShapeType shape;
    /**
     * Null until setAnchor is called.
     */
    protected Point anchor;
    /**
     * Packed colour with alpha 0xFF and red, green and blue all 0, which is opaque black.
     */
    public int color = 0xFF000000;

    /**
     * No argument is checked, so coordinate, text or shape may be null.
     */
    public MapStandardMarker(GeoCoordinate geoCoordinate, int size, String text, MapShapeType mapShapeType) {
        this.coordinate = geoCoordinate;
        this.size = size;
        this.text = text;
        this.shape = mapShapeType;

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the marker text given to the constructor.
     */
    public String getString() {
        return text;
    }

    public int getSize() {
        return size;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public String toString() {
        return "Marker, coord:" + coordinate + ", size:" + size + ", color:" + color;
    }

    public void setAnchor(Point anchor) {
        this.anchor = anchor;
    }

    public Point getAnchor() {
        return this.anchor;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Get the shape of the marker
     * 
     * @return The shape of the marker
     */
    public MapShapeType getShapeType() {
        return this.shape;
    }

    /**
     * Sets the shape of the marker
     * 
     * @param shape
     */
    public void setShapeType(MapShapeType shape) {
        this.shape = shape;
    }
}
