/*
 * Draws a black cursor of two concentric circles at the centre of the map display. attach must run
 * before paint, because attach works out the top-left corner from the display size and paint only
 * reads it.
 */
package unnamed;

import com.nokia.maps.map.MapDisplay;

import javax.microedition.lcdui.Graphics;

public final class CrosshairCursor extends AbstractMapComponent
{
    private int cursorX;
    private int cursorY;
    
    public CrosshairCursor()
    {
        super("DefaultCursor", "1.0");
    }
    
    public final void attach(MapDisplay display)
    {
        super.attach(display);
        // Subtracting 3, half of the 6-pixel inner circle, centres it: a 240x320 display gives the
        // corner (117, 157), and the outer circle starts 2 pixels further up and left.
        cursorX = display.getWidth() / 2 - 3;
        cursorY = display.getHeight() / 2 - 3;
    }

    public final void paint(final Graphics g)
    {
        g.setColor(0x00);
        g.drawRoundRect(cursorX, cursorY, 6, 6, 6, 6);
        g.drawRoundRect(cursorX - 2, cursorY - 2, 10, 10, 10, 10);
    }
}
