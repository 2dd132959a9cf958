package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Polygon overlay whose screen vertices are projected by an internal shifted polyline, so reproject
 * must run before containment tests or drawing.
 */
public final class MapPolygonOverlay extends MapPolygon implements MapOverlay {
    private MapProjection viewport;
    private PolylineOverlay delegate;
    private Point[] vertices;

    public MapPolygonOverlay(GeoCoordinate[] path, MapProjection projection, MarkerUpdater registry) {
        super(path);
        this.viewport = projection;
        this.registry = registry;

        // A shifted polyline projects the vertices of the polygon
        this.delegate = new PolylineOverlay(path, projection, registry);
        this.delegate.shifted = true;
        // Shares the delegate's node array, so every delegate reproject is seen here without
        // copying; the array always has one entry per path coordinate.
        this.vertices = this.delegate.nodes;
    }

    private MarkerUpdater registry;

    @Override
    public void reproject() {
        delegate.reproject();
    }

    @Override
    public void attachTo(MapContainer parent) {
        this.parent = parent;
    }

    @Override
    public void setClusterVisible(boolean visible) {
    }

    /**
     * Tells the registry, so the tiles already drawn are drawn again with or without this polygon.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        registry.onObjectChanged(this);
    }

    @Override
    public Point getPosition() {
        return null;
    }

    @Override
    public boolean isClusterVisible() {
        return true;
    }

    /**
     * Even-odd ray cast to the right of p: each edge straddling p's row and lying right of p flips
     * the result. The half-open test (<= on one end, < on the other) keeps a vertex on the row
     * from being counted twice.
     */
    private boolean containsPoint(Point p) {
        boolean inside = false;
        int i;
        // j trails i by one, starting at the last vertex, so the edge from the last back to the
        // first vertex is included.
        int j = vertices.length - 1;
        for (i = 0; (i < vertices.length); j = i++) {
            int px = p.getX();
            int py = p.getY();

            int vix = vertices[i].getX();
            int viy = vertices[i].getY();
            int vjx = vertices[j].getX();
            int vjy = vertices[j].getY();

            // The straddle test guarantees vjy != viy, so the division never divides by zero;
            // integer division truncates the crossing x.
            if ((((viy <= py) && (py < vjy)) || ((vjy <= py) && (py < viy)))
                    && (px < (vjx - vix) * (py - viy) / (vjy - viy) + vix)) {
                inside = !inside;
            }
        }

        return inside;
    }

    // Fills the polygon by ear-clipping triangulation
    private void fillPolygon(Graphics graphics, int xOffset, int x0, int y0) {
        Vector poly = new Vector();

        for (int i = 0; i < vertices.length; i++)
            poly.addElement(vertices[i]);

        if (poly.size() >= 3) {
            int indexconvex = 0;
            int indexnotvalid = 0;
            int inum = poly.size();
            // The outline's winding, from the sign of its shoelace sum: an ear tip turns this way.
            long area = 0;
            for (int i = 0; i < inum; i++) {
                Point a = (Point) poly.elementAt(i);
                Point b = (Point) poly.elementAt((i + 1) % inum);
                area += (long) a.getX() * b.getY() - (long) b.getX() * a.getY();
            }
            int winding = (area < 0) ? -1 : 1;
            while (inum > 2) {
                // Stops after a full pass with no ear clipped, so a degenerate or
                // self-intersecting outline cannot loop forever and may be left partly unfilled.
                if ((indexnotvalid >= inum))
                    break;
                // The walk goes round: past the last vertex, and after clipping it, comes the first.
                indexconvex %= inum;
                int idx2 = (indexconvex + 1) % inum;
                // Neighbours wrap around, e.g. with 5 vertices and index 0, idx0 is 4 and idx2 is
                // 1.
                int idx0 = (indexconvex > 0) ? indexconvex - 1 : inum - 1;

                int ax1 = ((Point) poly.elementAt(indexconvex)).getX();
                int ay1 = ((Point) poly.elementAt(indexconvex)).getY();
                int ax2 = ((Point) poly.elementAt(idx2)).getX();
                int ay2 = ((Point) poly.elementAt(idx2)).getY();
                int ax0 = ((Point) poly.elementAt(idx0)).getX();
                int ay0 = ((Point) poly.elementAt(idx0)).getY();

                // A zero cross product means the three vertices are collinear, one against the
                // winding that the tip is reflex (its triangle lies outside the polygon); such a tip
                // is passed over rather than drawn.
                if (((ax2 - ax1) * (ay0 - ay1) - (ay2 - ay1)
                        * (ax0 - ax1)) * winding <= 0) {
                    indexconvex++;
                    indexnotvalid++;
                    continue;
                }

                boolean isEarTip = true;
                for (int pt = 0; pt < inum; pt++) {
                    if ((pt == indexconvex) || (pt == idx2)
                            || (pt == idx0))
                        continue;

                    Point p2 = ((Point) poly.elementAt(idx0));
                    Point p1 = ((Point) poly.elementAt(indexconvex));
                    Point p0 = ((Point) poly.elementAt(idx2));
                    Point ptest = ((Point) poly.elementAt(pt));

                    // Cheap bounding-box reject before the exact sign test.
                    if (ptest.getX() >= Math.min(p2.getX(), Math.min(p1.getX(), p0.getX()))
                            && ptest.getX() <= Math.max(p2.getX(), Math.max(p1.getX(), p0.getX()))
                            && ptest.getY() >= Math.min(p2.getY(), Math.min(p1.getY(), p0.getY()))
                            && ptest.getY() <= Math.max(p2.getY(), Math.max(p1.getY(), p0.getY()))) {

                        int sax = p0.getX() - p1.getX();
                        int sbx = p1.getX() - p2.getX();
                        int scx = p2.getX() - p0.getX();
                        int say = p0.getY() - p1.getY();
                        int sby = p1.getY() - p2.getY();
                        int scy = p2.getY() - p0.getY();

                        int apx = ptest.getX() - p2.getX();
                        int bpx = ptest.getX() - p1.getX();
                        int cpx = ptest.getX() - p0.getX();
                        int apy = ptest.getY() - p2.getY();
                        int bpy = ptest.getY() - p1.getY();
                        int cpy = ptest.getY() - p0.getY();

                        int aCROSSbp = sax * bpy - say * bpx;
                        int cCROSSap = sbx * apy - sby * apx;
                        int bCROSScp = scx * cpy - scy * cpx;
                        // All three cross products with the same strict sign means ptest lies
                        // strictly inside the triangle; points on an edge do not block the ear.
                        if ((aCROSSbp > 0) && (cCROSSap > 0) && (bCROSScp > 0)
                                || (aCROSSbp < 0) && (cCROSSap < 0) && (bCROSScp < 0)) {
                            isEarTip = false;
                            break;
                        }
                    }
                }

                if (isEarTip) {
                    graphics.fillTriangle(ax1 - x0 + xOffset, ay1 - y0,
                            ax2 - x0 + xOffset, ay2 - y0, ax0 - x0
                                    + xOffset, ay0 - y0);
                    // Only the tip is removed; indexconvex now names the next vertex, and
                    // indexnotvalid resets because the shape changed.
                    poly.removeElementAt(indexconvex);
                    inum--;
                    indexnotvalid = 0;
                } else {
                    indexnotvalid++;
                    indexconvex++;
                }

            }
        }
    }

    /**
     * Adds this overlay once if any vertex lies in the box, or else if any box corner lies inside
     * the polygon.
     */
    public void collectObjects(BoundingBox box, Vector overlays) {
        // Check whether any of the vertices are inside the bounding box
        for (int i = 0; i < vertices.length; ++i)
            if (box.containsPoint(vertices[i])) {
                overlays.addElement(this);
                return;
            }

        // Check whether one of the corners of the bounding box are inside the polygon
        if (containsPoint(new Point(box.left, box.top))
                || containsPoint(new Point(box.right, box.bottom))
                || containsPoint(new Point(box.right, box.top))
                || containsPoint(new Point(box.left, box.bottom)))
            overlays.addElement(this);
    }

    public void draw(RenderContext rc) {
        rc.setColor(getColor());
        rc.clear();

        Graphics graphics = rc.getGraphics();
        int x0 = rc.getOriginX();
        int y0 = rc.getOriginY();

        // Vertices are in projected pixels; subtracting the render offset gives screen
        // coordinates.
        fillPolygon(graphics, 0, x0, y0);

        // When the view wraps around, the polygon is drawn a second time, shifted by the world width
        if (viewport.isFillVisible())
            fillPolygon(graphics, viewport.getFillDirection() * viewport.worldSize, x0, y0);

        rc.render();
    }

    /**
     * Notifies the registry so the changed colour is picked up.
     */
    public void setColor(int color) {
        super.setColor(color);
        registry.onObjectChanged(this);
    }
}
