package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * <code>MapDisplay</code> state representation.
 * Helpful for saving the the display state,
 * allowing to restore it later to current center, tilt, heading and zoomlevel.
 * 
 * @see MapDisplay#getState()
 * @see MapDisplay#setState(MapDisplayState)
 */
public class MapDisplayState {

    /**
     * No setters, but the center is a mutable GeoCoordinate held by reference. Changing it
     * afterwards changes the saved state.
     */
    private double tilt;
    private GeoCoordinate  center;
    private double heading;
    private double zoomLevel;
    /**
     * Instantiates a <code>MapDisplayState</code> value.
     *
     * @param tilt tilt degree.
     * @param center geocoordinate.
     * @param heading heading degree.
     * @param zoomLevel zoom level.
     */
    public MapDisplayState(double tilt, GeoCoordinate  center, double heading, double zoomLevel) {
        // No value is range-checked, and a null center is accepted.
        this.tilt = tilt;
        this.center = center;
        this.heading = heading;
        this.zoomLevel = zoomLevel;
    }

    /**
     * Retrieves tilt angle of mapDisplay.
     *
     * @return tilt angle.
     */
    public double getTilt() {
        return tilt;
    }

    /**
     * Retrieves the center on mapDisplay state.
     *
     * @return center.
     */
    public GeoCoordinate getCenter() {
        return center;
    }

    /**
     * Retrieves the heading of mapDisplay state.
     *
     * @return heading.
     */
    public double getHeading() {
        return heading;
    }

    /**
     * Retrieves the zoom level of mapDisplay state.
     *
     * @return zoom level.
     */
    public double getZoomLevel() {
        return zoomLevel;
    }
}
