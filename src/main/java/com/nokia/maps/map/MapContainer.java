package com.nokia.maps.map;

/**
 * This class represents a container that is a collection of <code>MapObject</code>s.
 * <br>
 * This class can be used to group various Map objects together on the
 * map. This class can be used to define the rendering hierarchy among
 * the various Map Objects. Any <code>MapObject</code> added to this container
 * will also be added to the {@link MapDisplay} if this container is added to
 * the {@link MapDisplay}.<br>
 * Rendering of the Map objects will take place according to the order they
 * added inside the container. The same can be changed by defining the Z order
 * of the underlying <code>MapObject</code>s using the
 * <code>setzIndex(int)</code> method.
 */
public abstract class MapContainer extends MapObject {

    /**
     * Adds a <code>MapObject</code> to the container.
     *
     * @param obj the <code>MapObject</code> to add
     * @throws IllegalArgumentException - if the <code>MapObject</code> is
     * {@code null} or if the <code>MapObject</code> has already been added to
     * this <code>MapContainer</code>
     */
    public abstract void addMapObject(MapObject obj) throws IllegalArgumentException;

    /**
     * Removes the <code>MapObject</code> from this container.
     *
     * @param obj - the <code>MapObject</code> to remove, if the <code>MapObject</code> is
     * {@code null} or doesn't exist this call has no effect.
     */
    public abstract void removeMapObject(MapObject obj);

    /**
     * removes all <code>MapObjects</code>
     */
    public abstract void removeAllMapObjects();

    /**
     * Returns all Map Objects 
     * @return all MapObjects
     */
    public abstract MapObject[] getAllMapObjects();
}
