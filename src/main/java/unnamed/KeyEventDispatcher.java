package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.MapComponent;

import java.util.Vector;

/**
 * Hands the key events of a MapCanvas to the event listeners of its map components, newest
 * component first, until one of them takes the event; then repaints the canvas.
 */
public final class KeyEventDispatcher
{
    private static final int PRESSED = 0;
    private static final int RELEASED = 1;
    private static final int REPEATED = 2;

    private final MapCanvas canvas;
    private final Vector components;

    /** Number of keyRepeated calls since the last keyPressed. */
    private int repeatCount;

    /**
     * @param canvas     repainted after each event
     * @param scheduler  not needed: every key event is handled at once
     * @param components the component list of the map display (index 0 is the newest)
     */
    public KeyEventDispatcher(MapCanvas canvas, TaskScheduler scheduler, Vector components)
    {
        this.canvas = canvas;
        this.components = components;
    }

    public final void keyPressed(int keyCode, int gameAction)
    {
        // Reset before dispatch, so the first repeat after this press reports 1.
        repeatCount = 0;
        dispatch(PRESSED, keyCode, gameAction);
    }

    public final void keyReleased(int keyCode, int gameAction)
    {
        dispatch(RELEASED, keyCode, gameAction);
        // Reset after dispatch, so the release listeners still see the count of the held key.
        repeatCount = 0;
    }

    public final void keyRepeated(int keyCode, int gameAction)
    {
        // Counted before dispatch, so the first repeat reports 1, the second 2.
        repeatCount++;
        dispatch(REPEATED, keyCode, gameAction);
    }

    /**
     * Offers the event to each component's listener in Vector order until one takes it.
     */
    private void dispatch(int event, int keyCode, int gameAction)
    {
        // The size is read on every pass because the Vector is the map display's own list.
        for (int i = 0; i < components.size(); i++)
        {
            EventListener l = ((MapComponent) components.elementAt(i)).getEventListener();
            // A component without a listener is skipped; the event kind picks the method, and true
            // stops the loop so older components never see the event.
            if (null != l && (event == PRESSED ? l.keyPressed(keyCode, gameAction)
                    : event == RELEASED ? l.keyReleased(keyCode, gameAction)
                    : l.keyRepeated(keyCode, gameAction, repeatCount)))
            {
                break;
            }
        }
        // The canvas is repainted even when no component took the event.
        canvas.repaint();
    }
}
