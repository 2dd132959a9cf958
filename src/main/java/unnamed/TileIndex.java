package unnamed;

/**
 * A {@link QuadNode} that tracks the minimum and maximum value
 * inserted for boxes intersecting its region.
 *
 * <p>Given a bounding box, the tree tells which values were
 * inserted in that area via {@link #minValue} and
 * {@link #maxValue}.</p>
 */
public final class TileIndex extends QuadNode {

	private final TileGrid grid;

	/**
	 * Creates a TileIndex node, initializing min/max
	 * to their neutral values.
	 *
	 * @param config shared grid configuration
	 */
	public TileIndex(TileGrid config) {
		super(config);
		this.grid = config;

		// These neutral values mean the first insert sets both. While minValue > maxValue, nothing
		// has been inserted.
		minValue = Integer.MAX_VALUE;
		maxValue = Integer.MIN_VALUE;
	}

	/** {@inheritDoc} */
	protected final QuadNode createChild(
			int left,
			int top,
			int right,
			int bottom) {
		// Children share this node's config, so they split by the same rules.
		TileIndex ti = new TileIndex(this.grid);
		ti.setBounds(left, top, right, bottom);
		return ti;
	}

	/** Smallest value seen in this node's region. */
	int minValue;

	/** Largest value seen in this node's region. */
	int maxValue;

	/**
	 * Inserts a value into the index at the given bounding
	 * box location.
	 *
	 * <p>The value is folded into {@link #minValue} and
	 * {@link #maxValue} of every intersecting node as the tree
	 * descends. A leaf is subdivided on demand unless its
	 * children would fall below the minimum size.</p>
	 *
	 * @param box    the bounding box of the tile
	 * @param zValue the value to record
	 */
	public final void insertValue(BoundingBox box, int zValue) {

		// A box outside this node leaves its range unchanged.
		if (!this.intersects(box)) {
			return;
		}

		// The range is updated before descending, so each node covers every value stored below it.
		if (zValue < minValue) minValue = zValue;
		if (zValue > maxValue) maxValue = zValue;

		// A leaf that cannot be subdivided ends the descent.
		if ((super.children.length == 0) && (!subdivide())) {
			return;
		}

		// The value goes to every child the box touches, so one box can be recorded in several
		// branches.
		for (int i = 0; i < super.children.length; i++) {
			TileIndex child = (TileIndex) super.children[i];
			child.insertValue(box, zValue);
		}
	}

}
