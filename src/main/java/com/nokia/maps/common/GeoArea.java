package com.nokia.maps.common;

/**
 * The base interface for a geographical area.
 */
public interface GeoArea {

    /**
     * Checks if the passed coordinate is contained by this area.
     * @param coord the coordinate to be checked for
     * @return <code>true</code> if contained, <code>false</code> otherwise
     */
    public boolean contains(GeoCoordinate coord);

    /**
     * Determines if the area is empty.
     *
     * @return <code>true</code> if the area is empty else returns <code>false</code>
     */
    public boolean isEmpty();

    /**
     * Check if the area is valid
     *
     * @return <code>true</code> if the area is valid else returns <code>false</code>
     */
    public boolean isValid();
}
