package com.nokia.maps.common;

import unnamed.MercatorProjection;

/**
 * Represents a position with latitude and longitude
 */
public class GeoCoordinate {
    private double latitude;
    private double longitude;

    private double altitude;

    /**
     * Constructs a coordinate representation using latitude, longitude and altitude parameter
     *
     * @param latitude The latitude of the coordinate
     * @param longitude The longitude of the coordinate
     * @param altitude  The altitude of the coordinate
     *
     * @see #GeoCoordinate() 
     */
    public GeoCoordinate(double latitude, double longitude,float altitude){
        // Goes through the setters so the range checks also apply here. Longitude is not checked
        // if latitude throws first.
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        // Altitude is not range-checked. The float argument is widened to double.
        this.altitude=altitude;
    }
    /**
     * Constructs a coordinate representation using latitude, longitude and altitude parameter 
     * with default values (0) for all of them
     *
     * @see #GeoCoordinate(double, double, float)
     */
    public GeoCoordinate()
    {

    }
    /**
     * Get the latitude value of this coordinate object
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Set the latitude value of this coordinate object
     *
     * @param latitude coordinate value to be set <-90, 90>
     * @throws IllegalArgumentException, if the passed value is outside boundaries
     */
    public void setLatitude(double latitude) {
        // Both bounds are inclusive, so -90 and 90 are accepted. The field keeps its old value
        // when this throws.
        if(latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException(latitude+" is not [-90,90]");
        }

        this.latitude = latitude;
    }

    /**
     * Gets the longitude value of this coordinate object
     * @return  The longitude of the coordinate
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Set the longitude value of this coordinate object
     * @param longitude The longitude value to be set <-180,180>
     * @throws  IllegalArgumentException if the passed value is outside boundaries
     */
    public void setLongitude(double longitude) {
        // Both bounds are inclusive, so -180 and 180 are both stored as given and are not treated
        // as the same meridian.
        if(longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException(longitude+" is not [-180,180]");
        }
        this.longitude = longitude;
    }
    /**
     * Gets the altitude of the coordinate
     * @return the altitude of the coordinate
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * Sets the altitude value into the coordinate object
     * @param altitude The altitude value to be set into the coordinate
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
     /**
     * Calculates distance between this coordinate and the passed coordinate
     *
     * @param other Coordinate representing the point to measure the distance against
     * @return the distance between the coordinates
     */
    public double distanceTo(GeoCoordinate other) {
        // Passes this coordinate first and the argument second. The unit of the result is whatever
        // MercatorProjection.distance returns.
        return MercatorProjection.distance(this, other);
    }
    /**
     * Generates a string representation of the coordinate object
     * @return string representation of this class
     */
    public String toString()
    {
        // Produces text such as "latitude:1.0 longitude:2.0 altitude:0.0".
        return "latitude:"+this.latitude+" longitude:"+this.longitude+" altitude:"+this.altitude;
    }
}
