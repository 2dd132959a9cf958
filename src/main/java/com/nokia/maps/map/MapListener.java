package com.nokia.maps.map;

/**
 * A listener interface for handling events from a map object.
 * This interface needs to be implemented by a class that acts as a listener
 * for user generated events for the class implementing it.
 */
public interface MapListener {
    /**
     * Invoked when the map content changes.
     */
    public void mapContentUpdated();
    /**
     * Invoked when a new error occurs.
     *
     * @param message a text message.
     * @param cause throwable.
     * @param fatal fatal error.
     */
    public void mapUpdateError(String message, Throwable cause, boolean fatal) ;
}
