package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;

/**
 * <p>
 * MapRectangle class represents a rectangle object on a Map.
 * </p>
 */
public abstract class MapRectangle extends MapObject {
    /**
     * Packed colour with alpha 0xFF and red, green and blue all 0, so an unset rectangle draws as
     * opaque black.
     */
    private int color = 0xFF000000;

    /**
     * The box is stored without a null check; getWidth, getHeight and toString throw
     * NullPointerException if it is null.
     */
    public MapRectangle(GeoBoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    /**
     * Get the color of the map rectangle
     * 
     * @return Color of rectangle
     */
    public int getColor() {
        return color;
    }

    /**
     * Set the color of the map rectangle
     * 
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 
     * @return width
     */
    public double getWidth() {
        return boundingBox.getWidth();
    }

    /**
     * 
     * @return height
     */
    public double getHeight() {
        return boundingBox.getHeight();
    }

    public String toString() {
        return "Rectangle, topLeft:" + boundingBox.getTopLeft() + ", bottomRight:" + boundingBox.getBottomRight()
                + ", color:" + color;
    }

}
