package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.map.MapRectangle;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map rectangle drawn as a filled, axis-aligned rectangle between the
 * projected top-left and bottom-right corners of its bounding box.
 *
 * <p>When the projected box wraps around the edge of the world, the
 * rectangle is drawn a second time, shifted back by the world size.
 * Changes of visibility and color are reported to the
 * {@link MarkerUpdater}.</p>
 */
public final class RectangleMarker extends MapRectangle
        implements MapOverlay {

    private MarkerUpdater listener;

    private boolean shown = true;

    private Point topLeft;
    private Point bottomRight;

    /** Screen-space center, updated each {@link #reproject()}. */
    private Point center;

    private MapProjection projection;

    public RectangleMarker(
            GeoBoundingBox box,
            MapProjection mapProjection,
            MarkerUpdater listener) {
        super(box);
        this.projection = mapProjection;
        this.listener = listener;
    }

    /** {@inheritDoc} */
    public final void reproject() {
        // Projects the box corners and center into world pixels. Until this runs, draw() and
        // collectObjects() have no corners to read.
        topLeft = projection.project(boundingBox.getTopLeft());
        bottomRight = projection
            .project(boundingBox.getBottomRight());
        center = projection.project(boundingBox.getCenter());
    }

    /** {@inheritDoc} */
    public final Point getPosition() { return center; }

    /** {@inheritDoc} */
    public final void attachTo(MapContainer container) {
        this.parent = container;
    }

    /** {@inheritDoc} */
    public final boolean isClusterVisible() {
        return shown;
    }

    /** {@inheritDoc} */
    public final void setClusterVisible(boolean shown) {
        this.shown = shown;
        // Listeners hear of every call, even when the flag does not change.
        listener.onObjectChanged(this);
    }

    /** Hides or shows the rectangle on the map; the listener redraws the tiles it covers. */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        listener.onObjectChanged(this);
    }

    /** {@inheritDoc} */
    public final void collectObjects(BoundingBox testBounds,
            Vector result) {
        if (testBounds.intersects(topLeft, bottomRight)) {
            result.addElement(this);
        }
    }

    /** @see MapOverlay#draw(RenderContext) */
    public final void draw(RenderContext rc) {
        rc.setColor(getColor());
        rc.clear();
        Graphics g = rc.getGraphics();
        int ox = rc.getOriginX();
        int oy = rc.getOriginY();
        int l = topLeft.getX() - ox;
        int t = topLeft.getY() - oy;
        int w = bottomRight.getX() - topLeft.getX();
        int h = bottomRight.getY() - topLeft.getY();
        // A negative span means the box crosses the world edge. With worldSize 256, left 250 and
        // right 6, the width is -244 + 256 = 12.
        if (w < 0) w += this.projection.worldSize;
        if (h < 0) h += this.projection.worldSize;
        g.fillRect(l, t, w, h);
        // The second fill is shifted back by one world, so the part past the edge shows at the
        // origin. The first fill covers 250..262; the second covers -6..6.
        if (bottomRight.getX() - topLeft.getX() < 0
                || bottomRight.getY() - topLeft.getY() < 0) {
            if (bottomRight.getX() - topLeft.getX() < 0) {
                l -= this.projection.worldSize;
            }
            if (bottomRight.getY() - topLeft.getY() < 0) {
                t -= this.projection.worldSize;
            }
            g.fillRect(l, t, w, h);
        }
        // render() runs once, after both fills.
        rc.render();
    }

    /** {@inheritDoc} */
    public final void setColor(int color) {
        super.setColor(color);
        listener.onObjectChanged(this);
    }
}
