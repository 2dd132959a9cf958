package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Implementation of a {@code MapOverlay} that supports
 * display and interaction with icons marking physical
 * locations on the map.
 */
public final class ImageMarker extends MapMarker
    implements MapOverlay, Clickable {
    
    private MapProjection projection;
    private boolean visible = true;
    private MarkerList markerList;
    private BoundingBox screenBounds = new BoundingBox();
    private MarkerUpdater updater;

    /**
     * Constructs a new {@code ImageMarker}.
     *
     * @param	coord
     *          the {@code GeoCoordinate} at which to place the {@code ImageMarker}
     * @param	img
     *          the {@code Image} used to mark the {@code ImageMarker} location.
     * @param	proj
     *          the {@code MapProjection} which maps the location of the {@code ImageMarker} onto
     *          the current map screen.
     * @param	list
     *          the {@code MarkerList} to which this {@code ImageMarker} is to belong
     * @param	updater
     *          the {@code MarkerUpdater} notified when the coordinate of this marker changes.
     * @see ImageMarker
     * @see MapProjection
     * @see MarkerList
     */
    public ImageMarker(GeoCoordinate coord, Image img, MapProjection proj, MarkerList list, MarkerUpdater updater) {

        image = img;
        coordinate = coord;
        projection = proj;
        markerList = list;
        this.updater = updater;


    }

    /**
     * Updates the bounding box of this marker to match the latest
     * {@code MapProjection} for the enclosing {@code Map}.
     *
     * @see MapProjection
     * @see BoundingBox
     */
    public final void reproject() {
        // Call again after any change to the projection, because screenBounds and boundingBox hold
        // only the values from the most recent projection.
        Point point = projection.project(coordinate);
        // The anchor is the image's ground point, so the image starts that far left of and above
        // the projected point. A start left of the world's edge folds round into a wrapped box.
        point.translate(-anchor.getX(), -anchor.getY());
        screenBounds.left = point.getX() < 0 ? point.getX() + projection.worldSize : point.getX();
        screenBounds.top = point.getY();
        // left and top must already hold the projected point, because right and bottom are derived
        // from them together with the image size and the world size.
        screenBounds.clampTo(image.getWidth(), image.getHeight(), projection.worldSize);

        // The geographic bounding box is rebuilt from the screen corners, so it follows the image
        // extent at the current scale and not only the single coordinate.
        boundingBox = new GeoBoundingBox(projection.pixelToCoordinate(screenBounds.left, screenBounds.top),
                projection.pixelToCoordinate(screenBounds.right, screenBounds.bottom));
    }

    /**
     * Sets the {@code GeoCoordinate} of this marker to the specified coordinate.
     *
     * @param	coord
     *          the coordinate of this MapMarker.
     */
    public final void setCoordinate(GeoCoordinate coord) {
        // The updater is told once at the old place, whose tiles must lose the marker. The stored
        // coordinate must change before reproject projects it; the updater is notified again last so
        // that it sees bounds that already match the new position.
        updater.onObjectChanged(this);
        super.setCoordinate(coord);
        reproject();
        updater.onObjectChanged(this);

    }

    /**
     * Returns the current screen center of the ImageMarker,
     * based on the latest available MapProjection.
     *
     * @return	the center of the {@code ImageMarker} as a {@code Point}.
     */
    public final Point getPosition() {
        // Derived from the cached screen bounds, so the result can be stale until reproject runs; for
        // bounds 10..30 by 20..60 it returns (20, 40).
        return new Point((screenBounds.right + screenBounds.left) / 2, (screenBounds.bottom + screenBounds.top) / 2);
    }

    /**
     * Associates this {@code ImageMarker} with a {@code MapContainer}.
     *
     * @param	container
     *          the MapContainer to associate this ImageMarker with.
     */
    public final void attachTo(MapContainer container) {
        parent = container;
        // A null container detaches the marker, so it leaves the shared marker list; any other
        // container adds it again.
        if (container == null) {
            markerList.removeElement(this);
        } else {
            markerList.insertSorted(this);
        }
    }

    /**
     * Sets the visibility of this ImageMarker within any enclosing MapContainer.
     *
     * @param	flag true if this ImageMarker is to be drawn in
     *        its enclosing Container, false otherwise.
     */
    public final void setClusterVisible(boolean flag) {
        visible = flag;
    }

    /**
     * Hides or shows this ImageMarker on the map; the updater redraws the tiles it covers.
     *
     * @param	flag true if this ImageMarker is to be drawn, false otherwise.
     */
    public final void setVisible(boolean flag) {
        super.setVisible(flag);
        updater.onObjectChanged(this);
    }

    /**
     * Checks whether this ImageMarker is to be drawn in any enclosing MapContainer.
     *
     * @return	true if this ImageMarker is to show within its enclosing
     *        MapContainer, false otherwise.
     */
    public final boolean isClusterVisible() {
        return visible;
    }

    /**
     * Tests whether this ImageMarker has an intersection with the given
     * BoundingBox, and adds itself to the supplied Vector if it does.
     *
     * @param	box
     *          the BoundingBox to test for interaction with this Clickable.
     * @param	hitList
     *          the Vector to which this ImageMarker is to add itself, if warranted.
     * @see Clickable
     */
    public final void collectObjects(BoundingBox box, Vector hitList) {
        // The hit test uses the screen bounds from the last reproject call, not a fresh
        // projection.
        if (box.intersects(screenBounds)) {
            hitList.addElement(this);
        }
    }

    /**
     * Gets the z-index of this ImageMarker.
     *
     * @return	this {@code ImageMarker}'s z-index.
     */
    public final int getSortKey() {
        return getzIndex();
    }

    /**
     * Gets the position of this {@code ImageMarker} as a {@code GeoCoordinate}.
     *
     * @return	this {@code ImageMarker}'s position as a {@code GeoCoordinate}.
     */
    public final GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /**
     * Performs pre-rendering operations for this {@code ImageMarker}. In the
     * {@code ImageMarker} class, this method does nothing.
     *
     * @param	context
     *          the {@code RenderContext} required for
     *          graphical function calls.
     */
    public final void draw(RenderContext context) {
    }

    /**
     * Draws this {@code ImageMarker} to a {@code RenderContext}.
     *
     * @param	context
     *          the {@code RenderContext} required for
     *          graphical function calls.
     */
    public final void drawInto(RenderContext context) {
        // The bounds start at the image's top-left, the anchor already taken off in reproject.
        Point point = new Point(screenBounds.left, screenBounds.top);
        // Moves the world point into the context's space by removing the context origin (the
        // tile's top-left in world pixels), so the same marker can be drawn into contexts with
        // different origins.
        point.translate(-context.getOriginX(), -context.getOriginY());
        context.drawImage(image, point.getX(), point.getY());
    }
}
