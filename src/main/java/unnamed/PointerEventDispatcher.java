package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.MapComponent;

import java.util.Vector;

/**
 * Hands the pointer events of a MapCanvas to the event listeners of its map components, newest
 * component first, until one of them takes the event; then repaints the canvas.
 */
public final class PointerEventDispatcher
{
    /**
     * These codes only choose which listener method dispatch() calls; they are never passed
     * outside this class.
     */
    private static final int PRESSED = 0;
    private static final int DRAGGED = 1;
    private static final int RELEASED = 2;

    private final MapCanvas canvas;
    private final Vector components;

    /**
     * @param canvas     repainted after each event
     * @param scheduler  not needed: every pointer event is handled at once
     * @param components the component list of the map display (index 0 is the newest)
     */
    public PointerEventDispatcher(MapCanvas canvas, TaskScheduler scheduler, Vector components)
    {
        this.canvas = canvas;
        this.components = components;
    }

    public final void pointerPressed(int x, int y)
    {
        dispatch(PRESSED, x, y);
    }

    public final void pointerDragged(int x, int y)
    {
        dispatch(DRAGGED, x, y);
    }

    public final void pointerReleased(int x, int y)
    {
        dispatch(RELEASED, x, y);
    }

    /**
     * Offers the event to each component's listener in Vector order until one takes it.
     */
    private void dispatch(int event, int x, int y)
    {
        // The size is read on every pass, and Vector order is priority: index 0 is offered the
        // event first.
        for (int i = 0; i < components.size(); i++)
        {
            EventListener l = ((MapComponent) components.elementAt(i)).getEventListener();
            // A component without a listener is skipped. Exactly one of the three methods is
            // called, and a true return ends the loop, so later components never see that event.
            if (null != l && (event == PRESSED ? l.pointerPressed(x, y)
                    : event == DRAGGED ? l.pointerDragged(x, y) : l.pointerReleased(x, y)))
            {
                break;
            }
        }
        // The canvas is repainted whether or not a listener took the event, and also when the list
        // is empty.
        canvas.repaint();
    }
}
