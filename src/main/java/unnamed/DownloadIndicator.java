/*
 * Paints the total downloaded byte count from BandwidthMonitor in the top-right corner of the map
 * as a short number with a unit. paint scales the count down by thousands to pick the unit, trims
 * the decimal text, draws it twice as a shadow and white text, then restores the caller's font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DownloadIndicator extends AbstractMapComponent
{
    private static final String[] SIZE_UNITS; 

    static
    {
        SIZE_UNITS = new String[5];
        SIZE_UNITS[0] = "X";
        SIZE_UNITS[1] = "KB";
        SIZE_UNITS[2] = "MB";
        SIZE_UNITS[3] = "GB";
        SIZE_UNITS[4] = "TB";
    } 

    public DownloadIndicator()
    {
        super("DownloadIndicator", "1.0");
    }

    public final void paint(final Graphics g)
    {
        long stats = BandwidthMonitor.getInstance().getDownloadedBytes();
        int i = 0;

        double value = stats;

        // The do-while divides at least once, so i is at least 1 and the first unit shown is KB:
        // 2,500,000 bytes gives 2500.0, then 2.5 with i = 2, shown as "2.5MB".
        do
        {
            value = value / 1000.0;
            ++i;
        }
        while (value > 1000.0);

        String out = String.valueOf(value);
        final int dot = out.indexOf(".");

        // A text that starts with the decimal point gets a leading zero.
        if (dot == 0)
        {
            out = "0" + out;
        }
        else
        {
            // Keep three significant digits
            int sig = 3;

            // The limit counts characters, not digits: when a dot lies within the first characters
            // it takes one of them, so the limit grows to 4, and "12.3456" becomes "12.3". A dot
            // at index 3 gives "123.456" cut to "123", which drops the dot.
            if (-1 != dot && dot != 3)
            {
                sig = 4;
            }

            if (out.length() > sig)
            {
                out = out.substring(0, sig);
            }
        }

        StringBuffer text = new StringBuffer();
        text.append(out);
        text.append(SIZE_UNITS[i]);

        // The previous font is saved so that the map's later painting is not left in the small
        // bold font.
        Font prev = g.getFont();
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x124191);
        // A dark copy offset by one pixel sits under the white text.
        g.drawString(text.toString(), super.display.getWidth(), 1, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0xFFFFFF);
        g.drawString(text.toString(), (super.display.getWidth()) - 1, 0, Graphics.TOP | Graphics.RIGHT);
        g.setFont(prev);
    }
}
