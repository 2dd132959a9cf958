package com.nokia.maps.map;

/**
 * Interface for handling events from pointing devices and keyboard.
 * Needs to be implemented by a class that acts as a listener for user generated events for
 * the class implementing it.
 */
public interface EventListener {
    /**
     * Called when the pointer is pressed.
     * @param x pointer position
     * @param y pointer position
     * @return <code>true</code> if processed, <code>false</code> otherwise
     * @see javax.microedition.lcdui.Canvas#pointerPressed
     */
    public boolean pointerPressed(int x, int y);
    /**
     * Called when the pointer is being dragged.
     * @param x pointer position
     * @param y pointer position
     * @return <code>true</code> if processed, <code>false</code> otherwise
     * @see javax.microedition.lcdui.Canvas#pointerDragged
     */
    public boolean pointerDragged(int x, int y);
     /**
     * Called when the pointer is released.
     * @param x pointer position
     * @param y pointer position
     * @return <code>true</code> if processed, <code>false</code> otherwise
     * @see javax.microedition.lcdui.Canvas#pointerReleased
     */
    public boolean pointerReleased(int x, int y);

     /**
     * Called when a key has been pressed.
     * @param keyCode key code value
     * @param gameAction game action code obtained from <code>Canvas.getGameAction(int)</code>
     * @return <code>true</code> if processed, <code>false</code> otherwise
     * @see javax.microedition.lcdui.Canvas#keyPressed
     */
    public boolean keyPressed(int keyCode, int gameAction);

    /**
     * Called when a key has been released.
     * @param keyCode key code value
     * @param gameAction game action code obtained from <code>Canvas.getGameAction(int)</code>
     * @return <code>true</code> if processed, <code>false</code> otherwise
     * @see javax.microedition.lcdui.Canvas#keyReleased
     */
    public boolean keyReleased(int keyCode, int gameAction);

    /**
     * Called when a key has been repeated.
     * @param keyCode key code value
     * @param gameAction game action code obtained from <code>Canvas.getGameAction(int)</code>
     * @param count number of times the key has been repeated
     * @return <code>true</code> if processed, <code>false</code> otherwise
     * @see javax.microedition.lcdui.Canvas#keyRepeated
     */
    public boolean keyRepeated(int keyCode, int gameAction, int count);

}
