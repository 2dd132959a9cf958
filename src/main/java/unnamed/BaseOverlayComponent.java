package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Key navigation of the map, on every device: the game actions UP, DOWN, LEFT and RIGHT pan the
 * map by a fixed step, '*' zooms in and '#' zooms out around the centre.
 */
public final class BaseOverlayComponent extends AbstractMapComponent implements EventListener
{
    // Pixels the map moves for one key press or repeat.
    static final int PAN_STEP = 32;

    public BaseOverlayComponent()
    {
        super("BaseOverlay", "1.0");
    }

    /**
     * Moves the zoom level of the map by step, keeping the centre and staying within the map's
     * zoom range.
     */
    static void zoomBy(MapDisplay map, int step)
    {
        // Clamps the new level, e.g. level 17, step 1 and maximum 18 give 18; at 18 the result
        // stays 18.
        int zoom = Math.max(map.getMapMinZoomLevel(),
                Math.min(map.getMapMaxZoomLevel(), map.getZoomLevel() + step));
        // At either end of the range a zoom key press changes nothing.
        if (zoom != map.getZoomLevel())
        {
            map.setZoomLevel(zoom, 0, 0);
        }
    }

    /**
     * Draws nothing: this component only handles keys.
     */
    public final void paint(Graphics g)
    {
    }

    public final EventListener getEventListener()
    {
        return this;
    }

    public final boolean keyPressed(int keyCode, int gameAction)
    {
        // The zoom keys are tested by key code before any game action, so they zoom even on
        // devices that map '*' or '#' to a game action.
        if (Canvas.KEY_STAR == keyCode)
        {
            // Needs attach to have set display first; it is null while detached.
            zoomBy(display, 1);
            return true;
        }
        if (Canvas.KEY_POUND == keyCode)
        {
            zoomBy(display, -1);
            return true;
        }

        // pan moves the view from the centre toward the second point: UP shows what lies north.
        int dx = 0;
        int dy = 0;
        switch (gameAction)
        {
            case Canvas.UP:
                dy = -PAN_STEP;
                break;
            case Canvas.DOWN:
                dy = PAN_STEP;
                break;
            case Canvas.LEFT:
                dx = -PAN_STEP;
                break;
            case Canvas.RIGHT:
                dx = PAN_STEP;
                break;
            default:
                // Other keys are declined, so the dispatcher offers them to the next component.
                return false;
        }
        // The pan starts at the screen centre, e.g. 240x320 gives (120,160), and UP pans toward
        // (120,128).
        int x = display.getWidth() / 2;
        int y = display.getHeight() / 2;
        display.pan(new Point(x, y), new Point(x + dx, y + dy));
        return true;
    }

    /**
     * A held key keeps acting as it did when pressed.
     */
    public final boolean keyRepeated(int keyCode, int gameAction, int count)
    {
        // The repeat count is ignored: each repeat pans by one more PAN_STEP or zooms one more
        // level.
        return keyPressed(keyCode, gameAction);
    }

    public final boolean keyReleased(int keyCode, int gameAction)
    {
        return false;
    }

    public final boolean pointerPressed(int x, int y)
    {
        return false;
    }

    public final boolean pointerDragged(int x, int y)
    {
        return false;
    }

    public final boolean pointerReleased(int x, int y)
    {
        return false;
    }
}
