package unnamed;

/**
 * Represents a 2D point.
 */
public final class DoublePoint {
    /** Horizontal coordinate */
    public double x;
    /** Vertical coordinate */
    public double y;

    /**
     * Creates a new point.
     */
    public DoublePoint(double x, double y) {
        // The fields are public and mutable; a point shared between callers changes for all of
        // them.
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the point on the given segment which is closest to this point.
     *
     * @param start start point of segment
     * @param end   end point of segment
     *
     * @return The point on segment which is closes to this point.
     */
    public final DoublePoint closestPointOnSegment(DoublePoint start, DoublePoint end) {
        final double dx = end.x - start.x;
        final double dy = end.y - start.y;

        // A segment of length zero has only one point.
        if ((0 == dx) && (dy == 0)) {
            // Returning early also keeps the division below from dividing by zero.
            return start;
        }

        // t is the projection of this point onto the segment, as a fraction of its length, e.g.
        // start (0,0), end (10,0), point (4,3) give t 0.4 and the result (4,0).
        final double t = ((x - start.x) * dx + (y - start.y) * dy) / (dx * dx
                + dy * dy);

        // t is clamped to the segment, so points beyond an end map to that end.
        if (t <= 0) {
            // The ends are returned themselves, not copies, so changing the result's fields
            // changes the segment's point.
            return start;
        } else if (t >= 1) {
            return end;
        }

        // Only an interior point gives a new object.
        return new DoublePoint(start.x + t * dx, start.y + t * dy);
    }

    /**
     * Tells the distance between this point another point
     *
     * @param point The point to check distance to.
     *
     * @return Distance between this points.
     */
    public final double distanceTo(DoublePoint point) {
        // Euclidean distance, e.g. (0,0) to (3,4) is 5.
        return Math.sqrt((x - point.x) * (x - point.x) + (y - point.y) * (y
                - point.y));
    }
}
