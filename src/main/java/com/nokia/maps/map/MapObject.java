package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;

/**
 * The base class for general map objects.
 */
public abstract class MapObject {
    private boolean visible = true;
    /**
     * Null for objects added directly to a display, and also before any container sets it.
     */
    public MapContainer parent;
    public GeoBoundingBox boundingBox;
    private int zIndex;
    /** An empty mapObject instance*/
    protected MapObject() {
    }

    /**
     * Returns parent container of this mapObject. If this mapObject is a
     * top level mapObject i.e directly attached to mapDisplay this
     * returns null.
     *
     * @return container reference of the mapObject
     */
    public MapContainer getParent() {
        return parent;
    }
   /**
     * Whether <code>MapObject</code> is visible or not.
     * @return If mapObject is visible then it returns TRUE, otherwise FALSE.
     */
    public boolean isVisible() {
        return visible;
    }
   /**
     * Sets visibility for this map object.
     * @param visible set the visibility status of this object on the mapDisplay
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the geographical rectangular area for this mapObject.
     *
     * @see GeoBoundingBox
     * @return Bounding box representing location/area of the mapObject
     */
    public GeoBoundingBox getBoundingBox() {
        return boundingBox;
    }
    /**
     * Returns the z-index of the shape on the map.
     *
     * @return index an int
     */
    public int getzIndex() {
        return zIndex;
    }
    /**
     * Sets the z-index of the shape on the map. If the object resides in a
     * <code>MapContainer</code>, it is removed from it and added again.
     *
     * @param zIndex the index to be set for this <code>MapObject</code>
     */
    public void setzIndex(int zIndex) {
        // The index must change between remove and add, so the container places the object by its
        // new index. If addMapObject throws, the object stays removed.
        if(parent != null) { // if part of container
            MapContainer container = parent;
            container.removeMapObject(this);
            this.zIndex = zIndex;
            container.addMapObject(this);
        } else {
            this.zIndex = zIndex;
        }
    }
}
