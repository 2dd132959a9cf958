package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Polyline drawn as thick segments; reproject projects the path and marks which nodes start a drawn
 * segment.
 */
public class PolylineOverlay extends MapPolyline implements MapOverlay {
    private MapProjection viewport;
    PolylineNode[] nodes;
    boolean shifted = false;
    private int lineWidth = 3;
    private MarkerUpdater registry;

    public PolylineOverlay(GeoCoordinate[] path, MapProjection projection, MarkerUpdater registry) {
        super(path);
        this.viewport = projection;
        this.registry = registry;
        // Assumes a non-empty path: nodes[0] is used unconditionally.
        this.nodes = new PolylineNode[this.path.length];

        nodes[0] = new PolylineNode(this);
        for (int i = 1; i < this.path.length; ++i)
            this.nodes[i] = new PolylineNode(this);
    }


    /**
     * Leaves viewport and nodes unset; only for subclasses that keep their own projection and
     * nodes.
     */
    public PolylineOverlay(GeoCoordinate[] path, MarkerUpdater registry) {
        super(path);
        this.registry = registry;
    }

    public void reproject() {
        int xOffset, xShifted, xStart, xEnd;
        int x, y;
        double length;

        xOffset = 0;
        xStart = 0;
        viewport.projectInto(path[0], nodes[0]);
        // MIN_VALUE marks a node not yet known to start a segment; it is overwritten once a later
        // node ends its segment.
        nodes[0].step = Integer.MIN_VALUE;
        nodes[0].length = Integer.MIN_VALUE;
        for (int i = 1; i < nodes.length; ++i) {
            viewport.projectInto(path[i], nodes[i]);

            // Detect anti meridian crossing
            double diff = path[xStart].getLongitude() - path[i].getLongitude();
            if (diff > 180.0)
                nodes[xStart].wrapDirection = 1;
            else if (diff < -180.0)
                nodes[xStart].wrapDirection = -1;
            else
                nodes[xStart].wrapDirection = 0;

            // Compute correction due to anti-meridian crossing
            xShifted = xOffset + nodes[xStart].wrapDirection * viewport.worldSize;

            // Is the polyline part of an overlay?
            if (shifted)
                nodes[i].translate(xShifted, 0);

            // Calculate segment length, and skip if it is too short
            x = nodes[i].getX() - nodes[xStart].getX();
            // For a crossing segment the short way round is used: world width minus the raw
            // distance.
            if (nodes[xStart].wrapDirection != 0)
                x = viewport.worldSize - Math.abs(x);
            y = nodes[i].getY() - nodes[xStart].getY();
            length = Math.sqrt(x * x + y * y);
            // Nodes within 10 pixels of the segment start are skipped, but the last node always
            // closes a segment so the path reaches its end.
            if ((length > 10.0) || (i == nodes.length - 1)) {
                xOffset = xShifted;
                xEnd = i;
                nodes[xStart].step = xEnd - xStart;
                nodes[xStart].length = length;
                xStart = xEnd;
            } else { // Skip over points closer than minimum length
                nodes[i].step = Integer.MIN_VALUE;
                nodes[i].length = Integer.MIN_VALUE;
            }

        }
    }

    public Point getPosition() {
        return null;
    }

    public void setClusterVisible(boolean visible) {
    }

    /**
     * Tells the registry, so the tiles already drawn are drawn again with or without this line.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        registry.onObjectChanged(this);
    }

    public void attachTo(MapContainer parent) {
        this.parent = parent;
    }

    public boolean isClusterVisible() {
        return true;
    }

    public GeoCoordinate getNearest(GeoCoordinate geoCoordinate) {
        return path[getNearestIndex(geoCoordinate)];
    }

    public int getNearestIndex(GeoCoordinate geoCoordinate) {
        int minIdx = 0;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; (i < path.length); ++i) {
            double distance = path[i].distanceTo(geoCoordinate);
            if (distance < minDistance) {
                minIdx = i;
                minDistance = distance;
            }
        }

        return minIdx;
    }

    public void setColor(int color) {
        super.setColor(color);
        registry.onObjectChanged(this);
    }

    private void drawSegments(Graphics graphics, int xOffset, int screenX, int screenY) {
        int x1, y1;
        int x2, y2;
        int[] prev = new int[4];
        boolean joined = false;
        PolylineNode p1, p2;

        // Walks only segment starts via step; a step left at MIN_VALUE would make this loop fail,
        // so reproject must run first.
        for (int i = 0; i < nodes.length - 1; i += nodes[i].step) {

            p1 = nodes[i];
            p2 = nodes[i + nodes[i].step];

            x1 = p1.getX() + xOffset - screenX;
            y1 = p1.getY() - screenY;
            x2 = p2.getX() + xOffset - screenX;
            y2 = p2.getY() - screenY;

            // Draw a line, take anti meridian crossing into consideration
            if (nodes[i].wrapDirection == 0) {
                joined = drawSegment(graphics, x1, y1, x2, y2, prev, joined, p1.length);
            } else {
                drawSegment(graphics, x1, y1, x2 + nodes[i].wrapDirection * viewport.worldSize, y2, prev, false, p1.length);
                drawSegment(graphics, x1 + -nodes[i].wrapDirection * viewport.worldSize, y1, x2, y2, prev, false, p1.length);
                joined = false;
            }

        }
    }

    /**
     * Returns whether the segment was drawn thick, so the next segment knows whether to fill the
     * joint; prev receives this segment's end and offset.
     */
    private boolean drawSegment(Graphics graphics, int x1, int y1, int x2, int y2, int[] prev, boolean joined, double length) {
        double scale;
        double dx, dy;
        int xShift, yShift;

        // Do not draw if segment is completely outside the target image
        if (((x1 < 0) && (x2 < 0)) || ((y1 < 0) && (y2 < 0))
                || (x1 > graphics.getClipWidth() && x2 > graphics.getClipWidth())
                || (y1 > graphics.getClipHeight() && y2 > graphics.getClipHeight())
                || (length == 0.0))
            return false;

        if (lineWidth < 2) {
            graphics.drawLine(x1, y1, x2, y2);
            return false;
        }

        // Perpendicular offset of lineWidth pixels; rounding half away from zero, e.g. dx 2.5
        // gives 3, -2.5 gives -3.
        scale = lineWidth / length;

        dx = -scale * (y2 - y1);
        dy = scale * (x2 - x1);
        xShift = (dx < 0.0) ? (int) (dx - 0.5) : (int) (dx + 0.5);
        yShift = (dy < 0.0) ? (int) (dy - 0.5) : (int) (dy + 0.5);

        graphics.fillTriangle(x1 + xShift, y1 + yShift,
                x1 - xShift, y1 - yShift,
                x2 + xShift, y2 + yShift);

        graphics.fillTriangle(x2 + xShift, y2 + yShift,
                x2 - xShift, y2 - yShift,
                x1 - xShift, y1 - yShift);

        // Fills the wedge between the previous segment's end edges and this one's start so corners
        // show no gap.
        if (joined) {
            graphics.fillTriangle(prev[0] + prev[1], prev[2] + prev[3],
                    x1 + xShift, y1 + yShift,
                    x1, y1);

            graphics.fillTriangle(prev[0] - prev[1], prev[2] - prev[3],
                    x1 - xShift, y1 - yShift,
                    x1, y1);
        }

        prev[0] = x2;
        prev[1] = xShift;
        prev[2] = y2;
        prev[3] = yShift;

        return true;
    }

    // Draws the visible segments as plain lines
    final void drawLines(Graphics graphics, int xOffset, int screenX, int screenY) {
        int x1, y1;
        int x2, y2;
        PolylineNode p1, p2;

        for (int i = 0; i < nodes.length - 1; i += nodes[i].step) {
            p1 = nodes[i];
            p2 = nodes[i + nodes[i].step];

            x1 = p1.getX() + xOffset - screenX;
            y1 = p1.getY() - screenY;
            x2 = p2.getX() + xOffset - screenX;
            y2 = p2.getY() - screenY;

            graphics.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Tests where the line y = slope*x + constant meets each side of boxb, accepting a hit also
     * within the segment's box boxl. A vertical segment gives an infinite slope, so only the top
     * and bottom tests can hit, at its own x; a horizontal one (slope 0) has no single x there, so
     * its own x stands in as well.
     */
    boolean intersectsLine(BoundingBox boxb, BoundingBox boxl, double slope, double constant) {
        double x, y;

        // Test left hand side
        x = boxb.left;
        y = slope * x + constant;
        if (!Double.isInfinite(slope) && boxb.containsPoint(x, y) && boxl.containsPoint(x, y))
            return true;
        // Test right hand side
        x = boxb.right;
        y = slope * x + constant;
        if (!Double.isInfinite(slope) && boxb.containsPoint(x, y) && boxl.containsPoint(x, y))
            return true;
        // Test top
        y = boxb.top;
        x = (slope == 0.0 || Double.isInfinite(slope)) ? boxl.left : (y - constant) / slope;
        if (boxb.containsPoint(x, y) && boxl.containsPoint(x, y))
            return true;
        // Test bottom
        y = boxb.bottom;
        x = (slope == 0.0 || Double.isInfinite(slope)) ? boxl.left : (y - constant) / slope;
        if (boxb.containsPoint(x, y) && boxl.containsPoint(x, y))
            return true;

        return false;
    }

    /**
     * Adds this overlay once, at the first matching segment.
     */
    public void collectObjects(BoundingBox box, Vector overlays) {
        int i = 0;
        int max = nodes.length - 1;
        Point p1, p2;
        BoundingBox boxl;
        double slope, constant;

        while (i < max) {
            p1 = nodes[i++];
            p2 = nodes[i];

            boxl = new BoundingBox(p1, p2, viewport.worldSize);

            // For a point (zero width and height bounding box) compare it with the line
            // through the segment and include the overlay depending on the result
            if ((box.left == box.right) && (box.top == box.bottom)) {
                Point p = new Point(box.left, box.top);
                boolean near;
                // A point equal in x or y to a segment end counts as near when it lies in the
                // segment's box.
                if ((p.getX() != p1.getX()) && (p.getY() != p1.getY())
                        && (p.getX() != p2.getX()) && (p.getY() != p2.getY())) {
                    int dx = p2.getX() - p1.getX();
                    if (dx != 0)
                        near = boxl.left <= p.getX() && p.getX() <= boxl.right
                                && Math.abs(p.getY() - (p.getX() - p1.getX()) * ((double) (p2.getY() - p1.getY()) / dx) - p1.getY()) <= 1.0;
                    else
                        // Vertical segment: the point has to lie within a pixel of it, strictly
                        // between its ends
                        near = Math.abs(p.getX() - p1.getX()) <= 1
                                && (((p.getY() < p1.getY()) && (p.getY() > p2.getY()))
                                || ((p.getY() > p1.getY()) && (p.getY() < p2.getY())));
                } else
                    near = boxl.containsPoint(p);
                if (near) {
                    overlays.addElement(this);
                    return;
                }
            } else { // Otherwise check intersection with bounding box
                // Inside bounding box? => intersects
                if (box.containsPoint(p1) || box.containsPoint(p2)) {
                    overlays.addElement(this);
                    return;
                }
                // Intersects with the line?
                slope = (double) (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
                constant = p1.getY() - slope * p1.getX();
                if (intersectsLine(box, boxl, slope, constant)) {
                    overlays.addElement(this);
                    return;
                }
            }
        }
    }

    public void draw(RenderContext rc) {
        rc.setColor(getColor());
        rc.clear();

        Graphics graphics = rc.getGraphics();
        int x0 = rc.getOriginX();
        int y0 = rc.getOriginY();

        drawSegments(graphics, 0, x0, y0);

        // When the view wraps around, the polyline is drawn a second time, shifted by the world width
        if (viewport.isFillVisible()) {
            drawSegments(graphics, viewport.getFillDirection() * viewport.worldSize, x0, y0);
        }

        rc.render();
    }
}
