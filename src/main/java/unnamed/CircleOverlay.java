package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Filled circle drawn as a triangle fan from the center to a 20-point ring. The bounding box comes
 * from the four compass points at radius.
 */
public final class CircleOverlay extends MapCircle implements MapOverlay {
   private MapProjection projection;
   private Point topLeft;
   private Point bottomRight;
   private Point centerPoint;
   private PolylineOverlay ring;
   private boolean active = true;
   private MarkerUpdater listener;

   public CircleOverlay(double radius, GeoCoordinate center, MapProjection projection, MarkerUpdater listener) {
      super(radius, center);
      this.listener = listener;
      this.projection = projection;
      this.updateGeometry(radius, center);
   }

   /**
    * Rebuilds the bounding box and the ring. The top-left corner takes the north latitude and the
    * west longitude. reproject() must run afterwards, before hit testing or drawing.
    */
   private void updateGeometry(double radius, GeoCoordinate center) {
      GeoCoordinate upperCoord = MercatorProjection.destination(center, radius, 0.0D);
      GeoCoordinate rightCoord = MercatorProjection.destination(center, radius, 90.0D);
      GeoCoordinate bottomCoord = MercatorProjection.destination(center, radius, 180.0D);
      GeoCoordinate leftCoord = MercatorProjection.destination(center, radius, 270.0D);
      super.boundingBox = new GeoBoundingBox(new GeoCoordinate(upperCoord.getLatitude(), leftCoord.getLongitude(), 0.0F), new GeoCoordinate(bottomCoord.getLatitude(), rightCoord.getLongitude(), 0.0F));
      GeoCoordinate[] points = MercatorProjection.circleCoordinates(center, radius, 20);
      this.ring = new PolylineOverlay(points, this.projection, this.listener);
      this.ring.shifted = true;
   }

   /**
    * Caches projected pixel positions that collectObjects and draw read. These are null until the
    * first call, so a zoom change needs this again.
    */
   public final void reproject() {
      this.topLeft = this.projection.project(super.boundingBox.getTopLeft());
      this.bottomRight = this.projection.project(super.boundingBox.getBottomRight());
      this.centerPoint = this.projection.project(this.getCenter());
      this.ring.reproject();
   }

   public final Point getPosition() {
      return this.centerPoint;
   }

   public final boolean isClusterVisible() {
      return this.active;
   }

   public final void setClusterVisible(boolean visible) {
      this.active = visible;
      this.listener.onObjectChanged(this);
   }

   public final void attachTo(MapContainer parent) {
      super.parent = parent;
   }

   /**
    * Tells the listener, so the tiles already drawn are drawn again with or without this circle.
    */
   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      this.listener.onObjectChanged(this);
   }

   /**
    * A zero-size region inside the cached box is a single point. It is tested by geodesic distance
    * from the center against the radius; a larger region by its point nearest the center.
    */
   public final void collectObjects(BoundingBox region, Vector results) {
      if(region.intersects(this.topLeft, this.bottomRight)) {
         boolean inside = false;
         // The region and the cached points are both world pixels, and the box test above holds.
         if(region.left == region.right && region.top == region.bottom) {
            GeoCoordinate coord = this.projection.pixelToCoordinate(region.left, region.top);
            double dist = MercatorProjection.distance(coord, this.getCenter());
            inside = dist <= this.getRadius();
         }

         if(inside) {
            results.addElement(this);
         } else if(region.left != region.right || region.top != region.bottom) {
            // The region's pixel nearest the center is tested like a single point.
            int x = this.centerPoint.getX();
            int y = this.centerPoint.getY();
            int nearX = region.containsPoint(x, region.top) ? x : (Math.abs(x - region.left) < Math.abs(x - region.right) ? region.left : region.right);
            int nearY = Math.max(region.top, Math.min(y, region.bottom));
            if(MercatorProjection.distance(this.projection.pixelToCoordinate(nearX, nearY), this.getCenter()) <= this.getRadius()) {
               results.addElement(this);
            }
         }
      }

   }

   /**
    * The geometry changes, so the ring and the projected points are rebuilt before listeners are
    * notified.
    */
   public final void setRadius(double meters) {
      super.setRadius(meters);
      this.updateGeometry(meters, this.getCenter());
      this.reproject();
      this.listener.onObjectChanged(this);
   }

   /**
    * Like setRadius: the ring and the projected points follow the new center.
    */
   public final void setCenter(GeoCoordinate center) {
      super.setCenter(center);
      this.updateGeometry(this.getRadius(), center);
      this.reproject();
      this.listener.onObjectChanged(this);
   }

   public final void setColor(int color) {
      super.setColor(color);
      this.listener.onObjectChanged(this);
   }

   public final void draw(RenderContext target) {
      target.setColor(this.getColor());
      target.clear();
      Graphics g = target.getGraphics();
      int offsetX = target.getOriginX();
      int offsetY = target.getOriginY();
      PolylineNode[] points = this.ring.nodes;

      // Each step fills the center, node i and node i+1. The modulo closes the ring from the last
      // node back to the first.
      for(int i = 0; i < points.length; ++i) {
         Point p1 = points[i % points.length];
         Point p2 = points[(i + 1) % points.length];
         g.fillTriangle(this.centerPoint.getX() - offsetX, this.centerPoint.getY() - offsetY, p1.getX() - offsetX, p1.getY() - offsetY, p2.getX() - offsetX, p2.getY() - offsetY);
         // When the view crosses the world seam, the same triangle is repeated one worldSize away
         // in the fill direction.
         if(this.projection.isFillVisible()) {
            // second copy on the wrapped side of the world
            int wrappedX = offsetX - this.projection.getFillDirection() * this.projection.worldSize;
            g.fillTriangle(this.centerPoint.getX() - wrappedX, this.centerPoint.getY() - offsetY, p1.getX() - wrappedX, p1.getY() - offsetY, p2.getX() - wrappedX, p2.getY() - offsetY);
         }
      }

      this.ring.drawLines(g, 0, offsetX, offsetY);
      if(this.projection.isFillVisible()) {
         this.ring.drawLines(g, this.projection.getFillDirection() * this.projection.worldSize, offsetX, offsetY);
      }

      // Turns what was drawn into the accumulated mask.
      target.render();
   }
}
