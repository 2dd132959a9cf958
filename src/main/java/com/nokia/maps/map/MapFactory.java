package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import javax.microedition.lcdui.Image;

import unnamed.MapFactoryImpl;

/**
 * A factory class for instantiating different objects for working with maps.
 */
public abstract class MapFactory {
    /**
     * This method can be used to obtain a new instance of <code>MapDisplay</code>.
     *
     * @return <strong>Unattached</strong> instance of <code>MapDisplay</code>
     */
    public abstract MapDisplay createMapDisplay();

    /**
     * Creates a new Circle <code>MapObject</code>.
     * @param radius The radius
     * @param center The central point of the circle
     * @return the new <code>MapCircle</code> instance.
     */
    public abstract MapCircle createMapCircle(double radius,GeoCoordinate center);
    /**
     * Creates a new <code>MapPolyline</code>, also known as polyline, defined by
     * a list of <code>GeoCoordinate</code>s.
     *
     * @param path The path of the line
     * @return the newly created <code>MapPolyline</code>
     */
    public abstract MapPolyline createMapPolyline(GeoCoordinate[] path);
   /**
     * Creates a new optimized path <code>MapPolyline</code>.
     *
     * @param path The path of the line
     * @return the newly created <code>MapPolyline</code>
     */
    public abstract MapPolyline createOptMapPolyline(GeoCoordinate[] path);
   /**
     * Creates a new generalized <code>MapPolygon</code> defined by a list of coordinate objects  
     *
     * @param path The polygon boundary
     * @return the newly created <code>MapPolygon</code>
     */
    public abstract MapPolygon createMapPolygon(GeoCoordinate[] path);
    /**
    * Creates a new <code>MapRectangle</code>.
    *
    *
    * @param boundingBox the box
    * @see GeoBoundingBox#getTopLeft()
    * @see GeoBoundingBox#getBottomRight()
    * @return the newly created instance <code>MapRectangle</code>
    */
    public abstract MapRectangle createMapRectangle(GeoBoundingBox boundingBox);
    /**
     * Creates a new <code>MapMarker</code>.
     *
     * @param coordinate The geo coordinate of the marker
     * @param img The marker image
     * @return <code>MapMarker</code> object
     */
    public abstract MapMarker createMapMarker(GeoCoordinate coordinate, Image img);
   /**
     * Creates a new <code>MapStandardMarker</code>.
     *
     * @param coordinate The geo coordinate of the marker
     * @param color The color of the marker
     * @param text The text of the marker
     * @param type The shape of the marker
     * @return <code>MapStandardMarker</code> object
     * @see <code>MapShapeType</code>
     * @see #createMapMarker(GeoCoordinate, Image)
     */
    public abstract MapStandardMarker createStandardMarker(GeoCoordinate coordinate, int color, String text,
            MapShapeType type);
    /**
     * Creates a new instance of <code>MapContainer</code>
     * @param cluster cluster flag
     * @return instance of <code>MapContainer</code>
     */
    public abstract MapContainer createMapContainer(boolean cluster);
    /**
     * Creates a new instance of <code>MapFactory</code>
     * @param resolution
     * @param screenWidth
     * @param screenHeight
     * @return instance of <code>MapFactory</code>
     */
    
     public static MapFactory createMapFactory(int resolution, int screenWidth, int screenHeight) {
        // Every call builds a new MapFactoryImpl, passing the three arguments through unchanged.
        // MapCanvas calls this with MAP_RESOLUTION_AUTO (-1) and its own width and height.
        return new MapFactoryImpl(resolution, screenWidth, screenHeight);
    }
}
