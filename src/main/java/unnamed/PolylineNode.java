/*
 * A projected point carrying its anti-meridian wrap direction, the step to its next drawn node,
 * and that segment's length.
 */
package unnamed;

import com.nokia.maps.map.Point;

final class PolylineNode extends Point {
    int wrapDirection = 0;
    int step = Integer.MIN_VALUE;
    double length;

    public PolylineNode(PolylineOverlay polylineOverlay) {
        super(0, 0);
    }

    public PolylineNode(PolylineOverlay polylineOverlay, int x, int y) {
        super(x, y);
    }
}
