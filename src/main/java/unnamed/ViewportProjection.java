package unnamed;

import java.util.Vector;

/**
 * The projection of the map view: lists the tiles that cover the view. The world repeats
 * sideways, so columns are folded into 0..2^zoom-1; rows outside the world are left out.
 */
public final class ViewportProjection extends MapProjection {

    /**
     * @param minZoom the lowest zoom level of the map
     * @param maxZoom the highest zoom level of the map
     */
    public ViewportProjection(int minZoom, int maxZoom) {
        super(minZoom, maxZoom);
    }

    /**
     * Adds one VisibleTile for each tile that overlaps the view, with its screen position.
     * Example: baseSize 128, offsetX -100 and zoom 1 give a first column of -1 at screen x -28,
     * folded to tile column 1.
     */
    public final void collectTiles(Vector tiles, int zoomLevel) {
        // The world has count columns and count rows; zoom 3 gives 8.
        final int count = 1 << zoomLevel;
        int firstCol = floorDiv(offsetX, baseSize);
        // The -1 selects the column holding the view's last pixel. With offsetX 0, viewWidth 128
        // and baseSize 128, lastCol is 0, not 1.
        int lastCol = floorDiv(offsetX + viewWidth - 1, baseSize);
        if (!isWrapping()) {
            // A world narrower than the view is shown once, between black margins.
            firstCol = Math.max(0, firstCol);
            lastCol = Math.min(count - 1, lastCol);
        }
        // Rows are clamped even when columns wrap, because the world does not repeat vertically.
        final int firstRow = Math.max(0, floorDiv(offsetY, baseSize));
        final int lastRow = Math.min(count - 1, floorDiv(offsetY + viewHeight - 1, baseSize));

        for (int row = firstRow; row <= lastRow; row += 1) {
            for (int col = firstCol; col <= lastCol; col += 1) {
                // Java's % keeps the sign of the dividend, so -1 % 2 is -1. Adding count and
                // taking % again folds it to 1.
                tiles.addElement(new VisibleTile(col * baseSize - offsetX,
                        row * baseSize - offsetY, ((col % count) + count) % count, row, zoomLevel));
            }
        }
    }

    /**
     * Only a world at least as wide as the view shows copies of itself side by side.
     */
    public boolean isWrapping() {
        // A world exactly as wide as the view still wraps.
        return worldSize >= viewWidth;
    }

    /** Division that rounds towards minus infinity, e.g. -1 / 128 gives -1. */
    private static int floorDiv(int value, int divisor) {
        int result = value / divisor;
        // The result moves down only when there is a remainder and the signs differ. For example,
        // -128 / 128 stays -1.
        if ((value % divisor != 0) && ((value < 0) != (divisor < 0))) {
            result -= 1;
        }
        return result;
    }
}
