package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the tile data. Offers fillBackground() for tile background color,
 * blendColors() for transparency, and matches() to look for a particular tile.
 */
public class TileEntry {
    /**
     * Timestamp of the tile.
     */
    long timestamp;

    /**
     * Access key for comparison.
     */
    String key;

    /**
     * Zoom level.
     */
    int zoom;

    /**
     * Position of the tile.
     */
    int x, y;
    
    /**
     * The data for the tile.
     */
    byte[] data;

    /**
     * Number of objects currently using the tile.
     */
    private int useCount;

    /**
     * Is tile marked as stale?
     */
    boolean stale;

    /**
     * Creates an instance of a tile.
     * @param timestamp Timestamp of the tile.
     * @param key Access key for comparison.
     * @param zoom Zoom level.
     * @param x X position of the tile.
     * @param y Y position of the tile.
     * @param data The data for the tile.
     */
    public TileEntry(long timestamp, String key, int zoom, int x, int y, byte[] data) {
        this.timestamp = timestamp;
        this.key = key;
        this.zoom = zoom;
        this.y = y;
        this.x = x;
        this.data = data;
        useCount = 0;
        stale = false;
    }

    /**
     * Adds to the reference count to the tile.
     */
    public final synchronized void acquire() {
        // Synchronized because several users may acquire the same tile from different threads.
        ++useCount;
    }

    /**
     * Fills the background with a light gray color.
     */
    public static void fillBackground(Graphics g, int w, int h) {
        g.setColor(0xb0b0b0);
        g.fillRect(0, 0, w, h);
    }

    /**
     * Blend two colours using source alpha
     * 
     * @param bk - background colour
     * @param fg - foreground colour
     */
    public static int blendColors(int bk, int fg) {
        // Unsigned shift so a fully opaque color gives 255, not -1.
        int fa = fg >>> 24;

        if (fa == 0) {
            return bk;
        }
        if (fa == 255) {
            return fg;
        }
        int fr = (fg >> 16) & 0xFF;
        int fgg = (fg >> 8) & 0xFF;
        int fb = fg & 0xFF;
        int ba = bk >>> 24;
        int br = (bk >> 16) & 0xFF;
        int bg = (bk >> 8) & 0xFF;
        int bb = bk & 0xFF;
        // Each channel becomes b + (f - b) * a / 256, e.g. b = 0, f = 255, a = 128 gives 127.
        int r = ((bb + (((fb - bb) * fa) >> 8)) & 0xFF)
                | (((bg << 8) + ((fgg - bg) * fa)) & 0xFF00)
                | (((br << 16) + (((fr - br) * fa) << 8)) & 0xFF0000)
                | (((ba << 24) + (((fa - ba) * fa) << 16)) & 0xFF000000);
        return r;
    }

    /**
     * Determines if the tile matches <code>key</code>, <code>zoom</code>,
     * <code>x</code>, and <code>y</code>.
     */
    public final boolean matches(String key, int zoom, int x, int y) {
        if (this.zoom != zoom) {
            return false;
        }
        if (this.y != y) {
            return false;
        }
        if (this.x != x) {
            return false;
        }
        // Checked last because the string compare is the costly test; throws if this tile's key is
        // null.
        if (!this.key.equalsIgnoreCase(key)) {
            return false;
        }
        return true;
    }

    public TileEntry() {
    }
}
