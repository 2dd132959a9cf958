package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapShapeType;
import com.nokia.maps.map.MapStandardMarker;
import com.nokia.maps.map.Point;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A standard marker drawn in one of several shapes (balloon, rectangle,
 * triangle, star and regular polygons), selected by a
 * {@link MapShapeType}.
 *
 * <p>Unsupported shape types fall back to the balloon. Balloon icons are
 * tinted per color and shared between markers through a static cache of
 * {@link WeakReference}s, so they can be garbage-collected once no marker
 * uses them.</p>
 */
public final class ShapedMarker extends MapStandardMarker
        implements MapOverlay, Clickable {

    private boolean shown = true;
    private MapProjection projector;

    /** Screen-space position computed in {@link #reproject()}. */
    private Point screenPoint;
    private BoundingBox screenBounds = new BoundingBox();
    private MarkerList markers;
    
    private MarkerUpdater listener;

    /** Pre-rendered balloon icon; only used when shape is {@code baloon}. */
    private BalloonIcon balloon;

    /** Shared balloon icon cache keyed by color; weak refs allow GC. */
    private static final Hashtable balloonCache = new Hashtable();
    
    /**
     * Only these shapes are kept by setShapeType(); any other becomes baloon.
     */
    private MapShapeType[] shapeTypes = new MapShapeType[] {
            MapShapeType.baloon,
            MapShapeType.rectangle,
            MapShapeType.triangle,
            MapShapeType.star,
            MapShapeType.squere,
            MapShapeType.octagon,
            MapShapeType.hexagon,
            MapShapeType.pentagon
    };

    public ShapedMarker(
            GeoCoordinate coordinate,
            int size,
            String text,
            MapProjection projector,
            MarkerList markers,
            MapShapeType shapeType,
            MarkerUpdater listener) {
        super(coordinate, size, text, shapeType);
        this.projector = projector;
        this.markers = markers;
        this.listener = listener;
        // This must come after the field assignments: it calls reproject(), which reads projector and,
        // for balloons, balloon.
        setShapeType(shapeType);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Recomputes the screen-space point and bounding box from the
     * current coordinate and the shape size. The screen bounds are
     * clamped to the projected world before the geographic bounding
     * box is derived from them.</p>
     */
    public final void reproject() {
        screenPoint = projector.project(coordinate);
        Point point = new Point(screenPoint);
        // Non-balloon bounds are a size-by-size square centered on the point. With size 36 and
        // point (100,100), the box is (82,82)-(118,118).
        if(shape != MapShapeType.baloon) {
            point.translate(-size/2, -size/2);
            Point p2 = new Point(point);
            p2.translate(size, size);
            screenBounds = new BoundingBox(point, p2);
        } else {

            // Position the balloon so its tip sits at the geo-coordinate.
            point.translate(-balloon.image.getWidth() / 2, -balloon.getBodyHeight());
            // The balloon box spans the icon width, from the body top down to the projected point.
            screenBounds = new BoundingBox(point, 
                new Point(point.getX() + balloon.image.getWidth(), screenPoint.getY())
            );
        }

        // Clamping keeps the pixels handed to pixelToCoordinate within 0..worldSize. With
        // worldSize 256, a left of -5 becomes 0.
        screenBounds.left = Math.max(screenBounds.left, 0);
        screenBounds.top = Math.max(screenBounds.top, 0);
        screenBounds.right = Math.min(screenBounds.right, projector.worldSize);
        screenBounds.bottom = Math.min(screenBounds.bottom, projector.worldSize);
        
        boundingBox = new GeoBoundingBox(
                projector.pixelToCoordinate(screenBounds.left, screenBounds.top),
                projector.pixelToCoordinate(screenBounds.right, screenBounds.bottom));
    }
    /**
     * {@inheritDoc}
     *
     * <p>Overrides the base setter to trigger a full {@link #reproject()}
     * recompute (screen point + bounding box) and to notify the
     * listener.</p>
     */
    public final void setCoordinate(GeoCoordinate coord) {
        // The listener is told once at the old place, whose tiles must lose the marker.
        listener.onObjectChanged(this);
        super.setCoordinate(coord);
        // Bounds are recomputed before the listener is told, so it sees the new position.
        reproject();
        listener.onObjectChanged(this);
    }

    /**
     * {@inheritDoc}
     *
     * Validates the shape against {@link #shapeTypes} before delegating
     * to the parent setter; balloon icons are (re-)loaded from cache
     * when the balloon shape is selected.
     */
    public final void setShapeType(MapShapeType shapeType) {
        // The default is baloon. A shape is kept only if it matches an entry in shapeTypes
        // exactly.
        MapShapeType newType = MapShapeType.baloon;
        for(int i = 0; i < shapeTypes.length; ++i){
            if(shapeType == shapeTypes[i]){
                newType = shapeType;
                break;
            }
        }

        // The balloon must be loaded before super.setShapeType and reproject(). reproject() reads
        // balloon's size once the shape is baloon.
        if(newType == MapShapeType.baloon) {
            setBalloonColor(this.color);
        }
        super.setShapeType(newType);
        // Bounds are recomputed for the new shape and size.
        reproject();
    }

    public final Point getPosition() { return screenPoint; }

    public final void setClusterVisible(boolean visible) {
        this.shown = visible;
    }

    /** Hides or shows the marker on the map; the listener redraws the tiles it covers. */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        listener.onObjectChanged(this);
    }

    public final void attachTo(MapContainer parent) {
        this.parent = parent;
        
        // A null parent means detach. The marker list then drops this marker; otherwise it inserts
        // it sorted.
        if (parent == null) {
            // Detached: remove from the marker list.
            markers.removeElement(this);
        } else {
            // Attached: insert into the marker list.
            markers.insertSorted(this);
        }
    }


    public final boolean isClusterVisible() {
        return shown;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Tests the pre-computed {@link #screenBounds} against the
     * supplied bound; adds self when they intersect.</p>
     */
    public final void collectObjects(
            BoundingBox test, Vector hits) {
        // This uses the bounds from the last reproject(), so call reproject() after any position change.
        if(test.intersects(this.screenBounds)) {
            hits.addElement(this);
        }
    }

    /**
     * Draws a regular N-gon into the graphics context by fanning
     * triangles from the center point.
     *
     * @param g      graphics context
     * @param center screen-space center
     * @param sides  number of polygon edges (3 = triangle, 6 = hexagon, etc.)
     * @param radius circumradius in pixels
     */
    private static void drawPolygon(
            Graphics g,
            Point center,
            int sides,
            double radius){
        // The polygon is a fan of one triangle per side around the center. Vertex 0 is at angle 0
        // on the +x axis, so with 4 sides the square stands on a corner.
        double delta = 2*Math.PI / sides;
        for(int i = 0; i < sides; ++i) {
            double theta1 = delta * i, theta2 = theta1 + delta;
            int x1 = (int)(radius*Math.cos(theta1) + 0.5);
            int y1 = (int)(radius*Math.sin(theta1) + 0.5);
            int x2 = (int)(radius*Math.cos(theta2) + 0.5);
            int y2 = (int)(radius*Math.sin(theta2) + 0.5);
            // Each triangle joins the center with vertex i and vertex i+1; the last one closes
            // back to angle 2*PI.
            g.fillTriangle(
                    center.getX(),center.getY(),
                    center.getX()+x1, center.getY()+y1,
                    center.getX()+x2, center.getY()+y2
            );
        }
    }

    public final int getSortKey() {
        return getzIndex();
    }

    public final void setColor(int color) {
        super.setColor(color);
        if(shape == MapShapeType.baloon) {
            setBalloonColor(color);
        }
        listener.onObjectChanged(this);
    }

    /**
     * Loads (or retrieves from cache) the {@link BalloonIcon} for the
     * given color.
     *
     * <p>Cache entries are stored as {@link WeakReference}s so
     * balloon icons can be garbage-collected when no markers use them.</p>
     *
     * @param color ARGB tint color
     */
    private void setBalloonColor(int color) {
        // The cache is keyed by the color value, so equal colors share one icon.
        Integer c = new Integer(color);
        balloon = null;
        if (balloonCache.containsKey(c)) {
            WeakReference ref = (WeakReference)balloonCache.get(c);
            // If the referent was collected, the stale entry is removed and a new icon is built
            // below.
            if(ref.get() == null) {
                balloonCache.remove(c);
            } else {
                balloon = (BalloonIcon)ref.get();
            }
        }
        
        if (balloon == null) {
            balloon = new BalloonIcon(this, color);
            balloonCache.put(c , new WeakReference(balloon));
        }
        // Balloon markers always get size 36, whatever the size was before.
        size = 36;
    }

    public final GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /**
     * This does nothing; markers are drawn by drawInto().
     */
    public final void draw(RenderContext renderContext) {
    }

    /**
     * Draws the marker into the render context.
     *
     * <p>The balloon shape draws the {@link BalloonIcon} image and a
     * shadowed text label; all other shapes are filled in the marker
     * color, with the text drawn on top.</p>
     *
     * @param renderContext target render context
     */
    public final void drawInto(RenderContext renderContext) {
        // World pixel to canvas pixel: subtract the context origin, the tile's top-left in world
        // pixels.
        Point canvasPoint = new Point(this.screenPoint);
        canvasPoint.translate(
                -renderContext.getOriginX(),
                -renderContext.getOriginY());
        if(shape == MapShapeType.baloon) {
            Graphics g = renderContext.getGraphics();
            if(balloon != null){
                // Fixed offsets of 14 and 32 pixels place the image relative to the anchored
                // point.
                renderContext.drawImage(
                        balloon.image,
                        canvasPoint.getX()-14,
                        canvasPoint.getY()-32
                );
            }
            if(text != null) {
                Font font = g.getFont();
                g.setFont(Font.getFont(
                        Font.FACE_MONOSPACE,
                        Font.STYLE_BOLD, Font.SIZE_SMALL
                ));
                // The text baseline sits half the body height above the anchored point.
                int y0 = canvasPoint.getY() - balloon.getBodyHeight()/2;
                int x0 = canvasPoint.getX();
                // The label is drawn twice: dark one pixel left, then white one pixel up. This
                // gives a shadowed label.
                renderContext.setColor(0xff124191);
                renderContext.clear();
                g.drawString(
                        text,
                        x0-1,
                        y0,
                        Graphics.BASELINE | Graphics.HCENTER
                );
                renderContext.render();
                renderContext.setColor(0xffffffff);
                renderContext.clear();
                g.drawString(
                        text,
                        x0, y0-1,
                        Graphics.BASELINE | Graphics.HCENTER
                );
                renderContext.render();
                // Restore the caller's font.
                g.setFont(font);
            }
            return;
        }
        renderContext.setColor(this.color);
        renderContext.clear();
        Graphics g = renderContext.getGraphics();
        // ObjectTileProvider draws only shown markers, so this repeats its isVisible() check.
        if(isVisible()){
            Point corner = new Point(canvasPoint);
            corner.translate(-size/2, -size/2);
            if(shape == MapShapeType.rectangle){
                g.fillRect(
                        corner.getX(),
                        corner.getY(),
                        size,
                        size);
            } else if (shape == MapShapeType.triangle) {
                g.fillTriangle(corner.getX(), corner.getY(),
                        corner.getX()+size, corner.getY(),
                        corner.getX()+size/2, corner.getY()+size
                );
            } else if(shape == MapShapeType.star) {
                // The star is two overlapping triangles. With size 36, quarter is 9: one triangle
                // has its base at +9 and points down to +36, the other has its base at +27 and
                // points up to +0.
                int quarter = size/4;
                corner.translate(0, quarter);
                g.fillTriangle(corner.getX(), corner.getY(),
                        corner.getX()+size, corner.getY(),
                        corner.getX()+size/2, corner.getY()+quarter*3);
                corner.translate(0, quarter<<1);
                g.fillTriangle(corner.getX(), corner.getY(),
                        corner.getX()+size, corner.getY(),
                        corner.getX()+size/2, corner.getY()-quarter*3);
            } else if(shape == MapShapeType.squere) {
                drawPolygon(g, canvasPoint, 4, size/2);
            } else if(shape == MapShapeType.octagon) {
                drawPolygon(g, canvasPoint, 8, size/2);
            } else if(shape == MapShapeType.hexagon) {
                drawPolygon(g, canvasPoint, 6, size/2);
            } else if(shape == MapShapeType.pentagon) {
                drawPolygon(g, canvasPoint, 5, size/2);
            }
            if(text != null){
                // Anchor 0 means TOP|LEFT, so the text starts at the marker center.
                g.drawString(text, corner.getX()+size/2, canvasPoint.getY(), 0);
            }
        }
        renderContext.render();
    }

}
