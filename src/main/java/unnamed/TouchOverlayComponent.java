package unnamed;

import com.nokia.maps.map.EventListener;

import javax.microedition.lcdui.Graphics;

/**
 * Zoom buttons for pointer devices: a '+' and a '-' square at the top left of the map; pressing
 * one zooms in or out by one level around the centre.
 */
public final class TouchOverlayComponent extends AbstractMapComponent implements EventListener
{
    // Both buttons are BUTTON_SIZE pixels square, BUTTON_X from the left edge; '+' on top, '-' below it.
    static final int BUTTON_SIZE = 24;
    static final int BUTTON_X = 4;
    static final int ZOOM_IN_Y = 4;
    /**
     * '-' starts 4 pixels below the end of '+' (4 + 24 + 4), so a press at y 28..31 hits neither
     * button.
     */
    static final int ZOOM_OUT_Y = 32;

    public TouchOverlayComponent()
    {
        super("TouchOverlay", "1.0");
    }

    public final void paint(Graphics g)
    {
        drawButton(g, ZOOM_IN_Y, true);
        drawButton(g, ZOOM_OUT_Y, false);
    }

    private static void drawButton(Graphics g, int y, boolean plus)
    {
        int half = BUTTON_SIZE / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(BUTTON_X, y, BUTTON_SIZE, BUTTON_SIZE);
        g.setColor(0x000000);
        // The outline is drawn at size - 1 because drawRect covers width + 1 pixels; this keeps it
        // inside the 24-pixel fill.
        g.drawRect(BUTTON_X, y, BUTTON_SIZE - 1, BUTTON_SIZE - 1);
        // Bars 2 pixels thick, half the button long, centred.
        g.fillRect(BUTTON_X + half / 2, y + half - 1, half, 2);
        if (plus)
        {
            // With half 12 the vertical bar covers x 15..16 and y + 6 to y + 17, crossing the
            // horizontal bar at the centre.
            g.fillRect(BUTTON_X + half - 1, y + half / 2, 2, half);
        }
    }

    private static boolean inside(int x, int y, int top)
    {
        // The right and bottom edges are exclusive: for '+' this is x 4..27 and y 4..27.
        return x >= BUTTON_X && x < BUTTON_X + BUTTON_SIZE && y >= top && y < top + BUTTON_SIZE;
    }

    public final EventListener getEventListener()
    {
        return this;
    }

    public final boolean pointerPressed(int x, int y)
    {
        if (inside(x, y, ZOOM_IN_Y))
        {
            // Returning true stops PointerEventDispatcher from offering this press to any later
            // component.
            BaseOverlayComponent.zoomBy(display, 1);
            return true;
        }
        if (inside(x, y, ZOOM_OUT_Y))
        {
            BaseOverlayComponent.zoomBy(display, -1);
            return true;
        }
        // A press outside both buttons is left for the components after this one.
        return false;
    }

    public final boolean pointerDragged(int x, int y)
    {
        // Drags and releases are never taken, even after a press that landed on a button.
        return false;
    }

    public final boolean pointerReleased(int x, int y)
    {
        return false;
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
