/*
 * Projects the path once at maximum zoom, adding two nodes at each anti-meridian crossing, and
 * indexes each segment in a tile grid by its end-node indices. reproject must run before draw,
 * because it picks which nodes start drawn segments at the current zoom. draw scales the view up
 * to maximum-zoom pixels and takes the node range of the smallest tile that holds it. It draws
 * thick segments over that range, and draws them again shifted by a world width when the view
 * wraps.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TiledPolylineOverlay extends PolylineOverlay implements MapOverlay {
    private MapProjection viewport;
    /**
     * Coordinates are maximum-zoom world pixels; a crossing from a to b is stored as a, then b one
     * world width on, then a one world width back, then b.
     */
    private PolylineNode[] maxZoomNodes;
    private TileGrid grid;
    private TileIndex gridIndex;

    public TiledPolylineOverlay(GeoCoordinate[] path, MapProjection projection, MarkerUpdater registry) {
        super(path, registry);
        this.viewport = projection;

        Vector allnodes = new Vector(path.length);

        int zoom = viewport.maxZoom;

        int ix, iy, jx, jy;
        double lng1, lng2, lat1, lat2;
        int scale = 1 << zoom;
        // World size in pixels at the maximum zoom level
        long size = scale * viewport.baseSize;
        int wrapped = 0;

        // Longitude -180..180 maps to 0..1 of the world width: 90 gives (0.5 + 1) / 2 = 0.75, so
        // ix = 0.75 * size; a larger lat1 gives a smaller y.
        lng1 = (path[0].getLongitude() / 180.0 + 1.0) / 2.0;
        lat1 = (1.0 + MercatorProjection.mercatorY(path[0].getLatitude()) / 1.0) / 2.0;
        ix = (int) (lng1 * size);
        iy = (int) ((1.0 - lat1) * size);

        PolylineNode pr1 = new PolylineNode(this, ix, iy), pr2;

        allnodes.addElement(pr1);
        for (int i = 1; i < path.length; i++) {
            lng2 = (path[i].getLongitude() / 180.0 + 1.0) / 2.0;
            lat2 = (1.0 + MercatorProjection.mercatorY(path[i].getLatitude()) / 1.0) / 2.0;
            jx = (int) (lng2 * size);
            jy = (int) ((1.0 - lat2) * size);

            pr2 = new PolylineNode(this, jx, jy);

            // Detect anti meridian crossing
            wrapped = 0;
            double diff = path[i - 1].getLongitude() - path[i].getLongitude();
            // A jump of over half the globe counts as a crossing: going from 170 to -170 the
            // difference is 340, so wrapped is 1 and the line goes on eastward.
            if (diff > 180.0)
                wrapped = 1;
            else if (diff < -180.0)
                wrapped = -1;

            if (wrapped != 0) {
                // mid1 carries the line on from pr1 to pr2's copy in the next world, and mid2,
                // pr1's copy in the previous world, leads into pr2; mid1's wrapDirection marks the
                // jump between them, which is never drawn.
                PolylineNode mid1 = new PolylineNode(this, pr2.getX(), pr2.getY());
                mid1.translate((int) (wrapped * size), 0);
                mid1.wrapDirection = wrapped;
                allnodes.addElement(mid1);

                PolylineNode mid2 = new PolylineNode(this, (int) (pr1.getX() - wrapped * size), pr1.getY());
                allnodes.addElement(mid2);
            }

            pr1 = pr2;
            allnodes.addElement(pr1);
        }

        this.maxZoomNodes = new PolylineNode[allnodes.size()];
        allnodes.copyInto(this.maxZoomNodes);

        grid = new TileGrid(2, viewport.viewWidth * 2, viewport.viewHeight * 2);
        gridIndex = new TileIndex(this.grid);
        gridIndex.setBounds(0, 0, (int) size, (int) size);


        // Both end indices go in, so a tile's minimum and maximum span every segment that touches
        // it.
        for (int i = 0; i < maxZoomNodes.length - 1; ++i) {
            BoundingBox box = new BoundingBox(maxZoomNodes[i], maxZoomNodes[i + 1], Integer.MAX_VALUE);
            gridIndex.insertValue(box, i);
            gridIndex.insertValue(box, i + 1);
        }
    }

    /**
     * Differences are shifted down by the zoom gap to current pixels, and a node ends the open
     * segment when it is over 10 pixels away, is the last node, or is a wrap node. Two levels
     * below the maximum, a 40-pixel gap becomes 10, so that node is skipped with step -1.
     */
    public void reproject() {
        int xStart, xEnd;
        long x, y;
        double length;

        xStart = 0;
        // Overwritten once the first segment closes, which the last node does whenever the path
        // has two or more nodes.
        maxZoomNodes[0].step = -1;
        maxZoomNodes[0].length = -1.0;
        for (int i = 1; i < maxZoomNodes.length; ++i) {
            // Calculate segment length, and skip if it is too short
            x = (maxZoomNodes[i].getX() - maxZoomNodes[xStart].getX()) >> (viewport.maxZoom - viewport.zoom);
            y = (maxZoomNodes[i].getY() - maxZoomNodes[xStart].getY()) >> (viewport.maxZoom - viewport.zoom);
            length = Math.sqrt(x * x + y * y);
            if ((length > 10.0) || (i == maxZoomNodes.length - 1) || (maxZoomNodes[i].wrapDirection != 0)) {
                xEnd = i;
                maxZoomNodes[xStart].step = xEnd - xStart;
                maxZoomNodes[xStart].length = length;
                xStart = xEnd;
            } else {
                maxZoomNodes[i].step = -1;
                maxZoomNodes[i].length = -1.0;
            }
        }
    }

    /**
     * bbox comes in current-zoom pixels; xOffset shifts every x for the wrapped copy.
     */
    private void drawTiles(Graphics graphics, int xOffset, BoundingBox bbox, int screenX, int screenY, int zoom) {
        PolylineNode p1, p2;
        int x1, y1, x2, y2;
        double scale;
        int i1, i2, i;
        boolean joined = false;
        int[] prev = new int[4];

        int deltaBits = (viewport.maxZoom - zoom);

        // Scales a copy of the given box to maximum-zoom pixels for the query, so the caller's box
        // stays as it was for the wrapped copy.
        bbox = new BoundingBox(bbox);
        bbox.left <<= deltaBits;
        bbox.top <<= deltaBits;
        bbox.right <<= deltaBits;
        bbox.bottom <<= deltaBits;

        TileIndex vis = (TileIndex) gridIndex.findSmallestContaining(bbox);
        if (vis == null)
            return;

        i1 = vis.minValue;
        // minValue still at Integer.MAX_VALUE means no segment was inserted into that tile.
        if (i1 == Integer.MAX_VALUE)
            return;

        // Skip invisible lines in case this is the start of a line, and the jump from a wrap node
        while ((maxZoomNodes[i1].step == -1 || maxZoomNodes[i1].wrapDirection != 0) && i1 >= 0) {
            --i1;
        }

        // The bound is inclusive, and the last segment drawn may end past it, at its step target.
        i2 = vis.maxValue;

        i = i1;
        while (i < maxZoomNodes.length - 1 && i <= i2) {
            p1 = maxZoomNodes[i];
            p2 = maxZoomNodes[i + maxZoomNodes[i].step];

            x1 = (p1.getX() >> deltaBits) - screenX + xOffset;
            y1 = (p1.getY() >> deltaBits) - screenY;
            x2 = (p2.getX() >> deltaBits) - screenX + xOffset;
            y2 = (p2.getY() >> deltaBits) - screenY;

            int xShift, yShift;
            // (xShift, yShift) is the segment's normal of length 3, rounded away from zero, so the
            // two triangles fill a band 6 pixels wide. For example, from (0,0) to (10,0) the scale
            // is 0.3 and the shift is (0, 3). The long casts keep the squared differences within
            // range.
            scale = 3.0 / Math.sqrt((long) (x2 - x1) * (long) (x2 - x1) + (long) (y2 - y1) * (long) (y2 - y1));
            double dx = -scale * (y2 - y1);
            double dy = scale * (x2 - x1);
            xShift = (dx < 0.0) ? (int) (dx - 0.5) : (int) (dx + 0.5);
            yShift = (dy < 0.0) ? (int) (dy - 0.5) : (int) (dy + 0.5);

            graphics.fillTriangle(x1 + xShift, y1 + yShift,
                    x1 - xShift, y1 - yShift,
                    x2 + xShift, y2 + yShift);

            graphics.fillTriangle(x2 + xShift, y2 + yShift,
                    x2 - xShift, y2 - yShift,
                    x1 - xShift, y1 - yShift);

            // Fills the wedges between the previous segment's end and this one's start, so a bend
            // shows no notch.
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

            // After a wrap node p2, its step is added too, which skips the jump across the world;
            // the partner it lands on starts a new, unjoined piece.
            if (p2.wrapDirection != 0) {
                i += maxZoomNodes[i].step + p2.step;
                joined = false;
            } else {
                i += maxZoomNodes[i].step;
                joined = true;
            }
        }

    }

    public Point getPosition() {
        return null;
    }

    public void setClusterVisible(boolean visible) {
    }

    public void attachTo(MapContainer parent) {
        this.parent = parent;
    }

    public boolean isClusterVisible() {
        return true;
    }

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
     * Scales a copy of the box up to maximum-zoom pixels, then adds this overlay at the first
     * segment it hits.
     */
    public void collectObjects(BoundingBox bboxIn, Vector overlays) {
        int i = 0;
        int max = maxZoomNodes.length - 1;
        Point p1, p2;
        BoundingBox bbox, boxl;
        double a, b;

        bbox = new BoundingBox(bboxIn);
        bbox.left <<= viewport.maxZoom - viewport.zoom;
        bbox.top <<= viewport.maxZoom - viewport.zoom;
        bbox.right <<= viewport.maxZoom - viewport.zoom;
        bbox.bottom <<= viewport.maxZoom - viewport.zoom;

        while (i < max) {
            p1 = maxZoomNodes[i++];
            p2 = maxZoomNodes[i];
            // The jump from a wrap node to the other side of the world is never drawn
            if (maxZoomNodes[i - 1].wrapDirection != 0)
                continue;

            // Inside bounding box? => intersects
            if (bbox.containsPoint(p1) || bbox.containsPoint(p2)) {
                overlays.addElement(this);
                return;
            }
            boxl = new BoundingBox(p1, p2, Integer.MAX_VALUE);
            // b is the slope and a the y at x = 0 of the segment's line; a vertical segment gives
            // an infinite b.
            b = (double) (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
            a = p1.getY() - b * p1.getX();

            // For point (zero width and height bounding box) use an algorithm based on
            // slope and y at x=0 to see if the point would intersect with the line. If
            // yes, then include it in the list
            if ((bbox.left == bbox.right) && (bbox.top == bbox.bottom)) {
                // A point hits within 3 current-zoom pixels of the line, scaled up: two levels
                // below the maximum that is 3 << 2 = 12. Its x must also lie within the segment's
                // span.
                if ((Math.abs(b * bbox.left + a - bbox.top) < 3 << (viewport.maxZoom - viewport.zoom))
                        && boxl.left <= bbox.left && boxl.right >= bbox.left) {
                    overlays.addElement(this);
                    return;
                }
            } else {
                if (intersectsLine(bbox, boxl, b, a)) {
                    overlays.addElement(this);
                    return;
                }
            }
        }

    }

    public void draw(RenderContext rc) {
        rc.setColor(getColor());
        rc.clear();

        BoundingBox vp = new BoundingBox();

        vp.left = rc.getOriginX();
        vp.top = rc.getOriginY();
        vp.right = rc.getOriginX() + rc.getTarget().getWidth();
        vp.bottom = rc.getOriginY() + rc.getTarget().getHeight();

        Graphics graphics = rc.getGraphics();
        int x0 = rc.getOriginX();
        int y0 = rc.getOriginY();
        int zoom = rc.getZoom();

        drawTiles(graphics, 0, vp, x0, y0, zoom);

        // When the view wraps around, the polyline is drawn a second time, shifted by the world width
        if (viewport.isFillVisible()) {
            // One world width at this zoom, signed by the fill direction: zoom 3 with baseSize 256
            // gives 2048.
            drawTiles(graphics, viewport.getFillDirection() * (1 << zoom) * viewport.baseSize, vp, x0, y0, zoom);
        }
        rc.render();
    }

}
