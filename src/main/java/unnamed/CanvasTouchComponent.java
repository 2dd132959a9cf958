package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Graphics;

/**
 * Drag to pan, on pointer devices: the map point under the pointer follows it from the press
 * to the release.
 */
public final class CanvasTouchComponent extends AbstractMapComponent implements EventListener
{
    private final MapCanvas canvas;

    /** Where the map was last moved to, null while no drag is under way. */
    private Point last;

    /**
     * @param canvas the canvas whose map is panned
     */
    public CanvasTouchComponent(MapCanvas canvas)
    {
        super("CanvasTouch", "1.0");
        this.canvas = canvas;
    }

    /**
     * Draws nothing: this component only handles the pointer.
     */
    public final void paint(Graphics g)
    {
    }

    public final EventListener getEventListener()
    {
        return this;
    }

    public final boolean pointerPressed(int x, int y)
    {
        // A press always starts a drag, wherever on the screen it lands.
        last = new Point(x, y);
        return true;
    }

    public final boolean pointerDragged(int x, int y)
    {
        // A drag without a press seen by this component is declined so another component can take
        // it.
        if (null == last)
        {
            return false;
        }
        moveTo(x, y);
        return true;
    }

    public final boolean pointerReleased(int x, int y)
    {
        if (null == last)
        {
            return false;
        }
        // The release point is applied before the drag ends, so the last movement is not lost.
        moveTo(x, y);
        last = null;
        return true;
    }

    private void moveTo(int x, int y)
    {
        // An event at the same position makes no pan call.
        if (x != last.getX() || y != last.getY())
        {
            Point to = new Point(x, y);
            // pan moves the view toward its second point, so the map moves from last to to.
            canvas.getMapDisplay().pan(to, last);
            // last moves on, so each pan covers only the step since the previous event, e.g. from
            // (0,0) drags to (10,0) then (15,0) pan by 10 and then by 5.
            last = to;
        }
    }

    public final boolean keyPressed(int keyCode, int gameAction)
    {
        return false;
    }

    public final boolean keyReleased(int keyCode, int gameAction)
    {
        return false;
    }

    public final boolean keyRepeated(int keyCode, int gameAction, int count)
    {
        return false;
    }
}
