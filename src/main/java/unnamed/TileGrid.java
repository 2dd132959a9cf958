package unnamed;

/**
 * Configuration for the {@link TileIndex} spatial quad-tree tile grid.
 *
 * <p>Defines the subdivision parameters that control how the quad-tree
 * splits bounding regions during tile-index operations. Each subdivision
 * produces {@code splitCount * splitCount} child quadrants, subject to
 * the minimum dimension constraints below.
 */
public final class TileGrid {

    /** Number of child quadrants per axis; always yields {@code n * n} children. */
    int splitCount = 2;

    /** Minimum child width required to permit subdivision; smaller nodes are leaves. */
    int minWidth;

    /** Minimum child height required to permit subdivision; smaller nodes are leaves. */
    int minHeight;

	/**
	 * The splitCount argument is not stored: splitCount stays 2, so a split gives 4 children.
	 */
	public TileGrid(int splitCount, int minWidth, int minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

}
