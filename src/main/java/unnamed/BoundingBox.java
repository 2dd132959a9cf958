package unnamed;

import com.nokia.maps.map.Point;

/**
 * A screen-space bounding rectangle in pixel coordinates.
 *
 * <p>Used for hit-testing and culling of map objects.
 *
 * <p>Construction modes:
 * <ul>
 *   <li>{@link #BoundingBox(Point, Point)} -- from two corner points</li>
 *   <li>{@link #BoundingBox(Point, Point, int)} -- from two corners
 *       with wrapping at {@code maxValue}</li>
 *   <li>{@link #BoundingBox(BoundingBox)} -- copy constructor</li>
 * </ul>
 *
 * <p>The rectangle uses left/top/right/bottom semantics where a point
 * (x, y) is inside when {@code left <= x <= right && top <= y <= bottom}.
 * A box with {@code left > right} wraps horizontally.
 */
public class BoundingBox {

    /** Inclusive leftmost pixel column. */
    int left;

    /** Inclusive topmost pixel row. */
    int top;

    /** Inclusive rightmost pixel column. */
    int right;

    /** Inclusive bottom-most pixel row. */
    int bottom;

    /**
     * Creates a bounding box spanning between two corner points.
     *
     * @param nw top-left corner pixel position
     * @param se bottom-right corner pixel position
     */
    public BoundingBox(Point nw, Point se) {
        // The corners are taken as given. A left greater than right gives a box that wraps in x.
        left = nw.getX();
        top = nw.getY();
        right = se.getX();
        bottom = se.getY();
    }

    /**
     * Creates an empty bounding box at origin (0,0,0,0).
     */
    public BoundingBox() {
    }

    /**
     * Creates a bounding box from two corners, normalizing
     * reversed corners.
     *
     * <p>After computing width/height, the box is limited by
     * {@code maxValue}: see {@link #clampTo}.</p>
     *
     * @param nw one corner
     * @param se the opposite corner
     * @param maxValue maximum coordinate
     */
    public BoundingBox(Point nw, Point se, int maxValue) {
        int width;
        int height;
        left = nw.getX();
        top = nw.getY();
        // Reversed corners are swapped. With nw.x 10 and se.x 4, left becomes 4 and width 6.
        if ((width = se.getX() - nw.getX()) < 0) {
            left = se.getX();
            width = -width;
        }
        if ((height = se.getY() - nw.getY()) < 0) {
            top = se.getY();
            height = -height;
        }
        clampTo(width, height, maxValue);
    }

    /** Creates a bounding box by copying another's coordinates. */
    public BoundingBox(BoundingBox bb) {
        left = bb.left;
        top = bb.top;
        right = bb.right;
        bottom = bb.bottom;
    }

    /**
     * Sets right/bottom from left/top plus the given dimensions.
     * A right edge past {@code maxValue} wraps around; a bottom edge
     * past it is clamped to {@code maxValue}.
     */
    public final void clampTo(int width, int height, int maxValue) {
        // With maxValue 256, left 250 and width 12, right becomes 12 - 6 = 6, so left > right
        // marks the wrap. A bottom past maxValue is clamped instead: top 250 and height 12 give
        // 256.
        if (this.left + width > maxValue) {
            this.right = width - (maxValue - this.left);
        } else {
            this.right = this.left + width;
        }
        if (this.top + height > maxValue) {
            this.bottom = maxValue;
        } else {
            this.bottom = this.top + height;
        }
    }

    /**
     * Tests whether a pixel point lies inside this box.
     *
     * <p>Handles reversed bounds (wrap) where left > right. </p>
     */
    final boolean containsPoint(double x, double y) {
        boolean yBetween = false;
        boolean xBetween = false;
        
        // In a wrapped box x is inside when x >= left or x <= right. With left 250 and right 6, x
        // 3 is inside and x 100 is not.
        if (this.left <= this.right) {
            if((x < this.left) || (x > this.right)){
            } else {
                xBetween = true;
            }
        } else {
            // reversed bounds indicate a wrap around the end
            if(((x < this.left) && (x > this.right))) {
            } else {
                xBetween = true;
            }
        }
        
        // y never wraps.
        if (((y < this.top) || (y > this.bottom))) {
        } else {
            yBetween = true;
        }
        return xBetween && yBetween;
    }

    /**
     * Tests whether this box shares any area with another box.
     *
     * <p>Tests the corners of each box against the other,
     * handling reversed (wrap) bounds.</p>
     */
    public final boolean intersects(BoundingBox other) {
        // Corners are tested both ways, so a box lying fully inside the other is still found.
        boolean cornerLR = containsPoint(other.left, other.top)
            || containsPoint(other.right, other.bottom);
        if (!cornerLR) {
            cornerLR = containsPoint(other.left, other.bottom)
                || containsPoint(other.right, other.top);
        }
        if (cornerLR) return true;
        cornerLR = other.containsPoint(this.left, this.top)
            || other.containsPoint(this.right, this.bottom);
        if (!cornerLR) {
            cornerLR = other.containsPoint(this.left, this.bottom)
                || other.containsPoint(this.right, this.top);
        }
        // Two boxes crossing like a plus sign share area but no corner: one box's left edge then
        // meets the other's top edge inside both.
        if (!cornerLR) {
            cornerLR = (containsPoint(other.left, this.top) && other.containsPoint(other.left, this.top))
                || (containsPoint(this.left, other.top) && other.containsPoint(this.left, other.top));
        }
        return cornerLR;
    }

    /** Tests whether a {@link Point} lies inside this box. */
    public final boolean containsPoint(Point point) {
        return containsPoint(point.getX(), point.getY());
    }

    /** Tests whether this box intersects the box defined by two corners. */
    public final boolean intersects(Point nw, Point se) {
        // The two-argument constructor does not normalize, so wrapped corners give a wrapped box.
        return intersects(new BoundingBox(nw, se));
    }

    /**
     * {@inheritDoc}
     *
     * <p>Diagnostic string formatted as
     * {@code tl_x … tl_y … br_x … br_y …}.</p>
     */
    public String toString() {
        return "tl_x " + this.left
            + " tl_y " + this.top
            + "br_x " + this.right
            + " br_y " + this.bottom;
    }

}
