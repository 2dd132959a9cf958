package com.nokia.maps.map;

import javax.microedition.lcdui.Graphics;

/**
 * The interface for a generic map component.
 * <br>
 * These sort of map components are general purposes objects which render differnt
 * kind of non-interactive objects such as, scale, compas, etc.<br>
 * These components are plugged in to the <code>MapDisplay</code> object to provide
 * a visual feedback.
 * <br>
 */
public interface MapComponent {
    /**
     * Represents unique component ID. There should not be two or more components 
     * registered with same ID.
     * @return id
     */
    public String getId();
    /**
     * Represents component version.
     * @return version
     */
    public String getVersion();
    /**
     * Attaches this component to the <code>MapDisplay</code>.
     * This method is called when a component is added to <code>MapDisplay</code>
     * @param map 
     * @see MapComponent#detach(MapDisplay)
     * @see MapDisplay#addMapComponent(MapComponent)
     */
    public void attach(MapDisplay map);
     /**
     * Detaches this component from the <code>MapDisplay</code>.
     * This method is called when a component is removed from <code>MapDisplay</code>
     * @param map 
     * @see MapComponent#attach(MapDisplay)
     * @see MapDisplay#removeMapComponent(MapComponent)
     */
    public void detach(MapDisplay map);
    /**
     * Renders this component.
     * @param g
     * @see MapComponent#attach(MapDisplay)
     */
    public void paint(Graphics g);
     /**
     * Notifies map component that <code>MapDisplay</code> is destroyed or view has 
     * been changed.
     * 
     * @param destroyed a flag stating map is destroyed.
     * @see MapListener#mapContentUpdated()
     */
    public void mapUpdated(boolean destroyed);
    /**
     * Returns component <code>EventListener</code> if it is set, else it returns null.
     * This component has to be registered with <code>MapDisplay</code> so that events
     * are propagated.
     * @see MapDisplay#addMapComponent(MapComponent)
     * @return event listener
     */
    public EventListener getEventListener();
}
