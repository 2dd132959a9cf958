/*
 * Defines a closed set of marker shape constants. The constructor is private, so the static fields
 * below are the only instances, and shapes can be compared with ==. toString returns the label
 * each one was built with.
 */
package com.nokia.maps.map;

public class MapShapeType {

    private String label;

    /**
     * <p>
     * MapShapeType class represents a MapShapeType type object showing the
     * shape of an object on the map.
     */
    private MapShapeType(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }

    /**
     * Each constant is created once when the class loads, and its label is what toString reports.
     */
    public static final MapShapeType bed = new MapShapeType("bed");
    public static final MapShapeType car = new MapShapeType("car");
    public static final MapShapeType house = new MapShapeType("house");
    public static final MapShapeType star = new MapShapeType("star");
    public static final MapShapeType squere = new MapShapeType("squere");
    public static final MapShapeType octagon = new MapShapeType("octagon");
    public static final MapShapeType hexagon = new MapShapeType("hexagon");
    public static final MapShapeType pentagon = new MapShapeType("pentagon");
    public static final MapShapeType rectangle = new MapShapeType("rectangle");
    public static final MapShapeType triangle = new MapShapeType("triangle");
    public static final MapShapeType baloon = new MapShapeType("ballon");
}
