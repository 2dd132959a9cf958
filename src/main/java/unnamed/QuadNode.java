package unnamed;

/**
 * A single node in a 2D quad-tree over pixel-space bounding boxes.
 *
 * <p>Each node owns its bounding region and, once subdivided,
 * {@code splitCount * splitCount} children. Concrete subclasses
 * provide the payload and must implement {@link #createChild} to
 * produce their own node type during the split.</p>
 *
 * <p>Subdivision is driven by the {@link TileGrid} configuration.</p>
 */
public abstract class QuadNode extends BoundingBox {

	/** Shared configuration that drives subdivision thresholds. */
	private final TileGrid config;

	/** Child nodes; empty until {@link #subdivide()} succeeds. */
	protected QuadNode[] children;

	public QuadNode(TileGrid config) {
		this.config = config;
		// An empty array rather than null lets loops run zero times; length 0 marks a leaf.
		this.children = new QuadNode[0];
	}

	/**
	 * Create a new instance of the concrete subclass with
	 * the given bounds.
	 */
	protected abstract QuadNode createChild(
			int left,
			int top,
			int right,
			int bottom);

	/**
	 * Sets the bounding coordinates of this node.
	 */
	public final void setBounds(
			int left,
			int top,
			int right,
			int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Subdivides this node into {@code splitCount * splitCount}
	 * equal children.
	 * 
	 * @return true if subdivided, false if the children would be
	 * smaller than the configured minimum size
	 */
	protected final boolean subdivide() {
		// Integer division: a node from 0 to 256 with split 2 gives step 128 and children 0..128
		// and 128..256.
		int stepx = (this.right-this.left)/config.splitCount;
		int stepy = (this.bottom-this.top)/config.splitCount;
		if(stepx < config.minWidth
			|| stepy < config.minHeight) {
			return false;
		}

		// Child index is i*split + j, with i along x and j along y. Neighbours share an edge, and
		// inclusive bounds make a box on that edge hit both.
		this.children =
			new QuadNode[
			     config.splitCount*config.splitCount
			];
		for (int i = 0; i < config.splitCount; i++) {
			for(int j = 0; j < config.splitCount; j++) {
				int l = this.left + (stepx * i);
				int b = this.top + (stepy * j);
				this.children[
				    i*config.splitCount+ j
				] = createChild(l, b, l+stepx, b+stepy);
			}
		}
		return true;
	}

	/**
	 * Finds the deepest node whose region is the only one among its
	 * siblings that intersects the given box.
	 * 
	 * @param box BoundingBox to test.
	 * @return The smallest node covering the box, or
	 * null if the box does not intersect this node.
	 */
	public final QuadNode findSmallestContaining(BoundingBox box) {

		 if (!this.intersects(box)) {
			 return null;
		 }

		 // A leaf has no children, so partial stays null and the leaf itself is returned.
		 QuadNode partial = null;
		 for (int i = 0; i < children.length; i++) {
			 if(children[i].intersects(box)) {
				 if (partial == null) {
					 partial = children[i];
				 } else {
					 // A second intersecting child ends the search at this node.
					 return this;
				 }
			 }
		 }
		 // Several children intersect: this node is the answer; one child: descend.
		 return (partial != null)
			 ?partial.findSmallestContaining(box)
			 :this;
	}
}
