package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * The base class for Circle(radius) shapes.
 * <br>
 * This class represents a circular area on the map.<br>
 * The circle is represented by the center (GeoCoordinate) and the radius.
 */
public abstract class MapCircle extends MapObject {
    private GeoCoordinate center;
    private double radius;
    /**
     * The alpha byte is ff, so the default is opaque black.
     */
    private int color = 0xff000000; // Black color is used, unless a different color is specified
    /**
     * Creates a new circle representing the circular region with the specified radius and center <code>GeoCoordinate</code>.
     *
     * @param radius a radius of the new circle
     * @param center a center point (<code>GeoCoordinate</code>) of the new Circle.
     */
    public MapCircle(double radius,GeoCoordinate center){
        // Neither value is checked. The center is kept by reference, so changing that
        // GeoCoordinate later moves the circle.
        this.radius=radius;
        this.center=center;
    }
/**
 * Set the geographical location of the center point of this MapCircle.
 *
 * @param center - GeoCoordinate
 */
public void setCenter(GeoCoordinate center) {
    // Kept by reference, not copied.
    this.center = center;
}
/**
 * Sets the color of the MapCircle with the specifed color-code.
 *
 * @param color color value in ARGB format - transparency level is specified by a value.
 */
public void setColor(int color) {
    this.color = color;
}

 /**
 * Returns the radius (length between center and border of a circular area) of this circular area.
 *
 * @return Radius (double)
 */
public double getRadius() {
    return radius;
}
/**
 * Sets the radius (length between center and border of a circular area) of this circular area.
 *
 * @param radius New radius
 */
public void setRadius(double radius) {
    this.radius = radius;
}
 /**
 * Returns the color of this MapCircle on the map as ARGB value.
 *
 * @return ARGB
 */
public int getColor() {
    return color;
}
 /**
 * Returns the center of this circular area on the map in latitude and longitude.
 *
 * @return Center as Geo-coordinates
 *
 */
public GeoCoordinate getCenter() {
    return center;
}
public String toString()
{
    // Uses GeoCoordinate.toString for the center. A null center prints "null".
    return "Cirlce, radius: "+this.radius+" center: "+this.center;
}
}
