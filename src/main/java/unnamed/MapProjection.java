/*
 * Maps between geographic coordinates and pixels of a square Mercator world whose side, worldSize,
 * is baseSize doubled once per zoom level. offsetX and offsetY place the view's top-left corner in
 * world pixels, and screen points are world points minus that offset. When a subclass reports
 * wrapping, the world repeats horizontally and the fill methods tell where a second copy shows.
 * worldSize stays zero until setZoom runs, so it must be called before projecting.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

import java.util.Vector;

public abstract class MapProjection {
   /**
    * The offset may be negative or larger than worldSize when the view is panned past an edge.
    */
   int offsetX;
   int offsetY;
   public int viewWidth;
   public int viewHeight;
   int zoom;
   int baseSize;
   int worldSize;
   int minZoom;
   int maxZoom;

   public MapProjection(int minZoom, int maxZoom) {
      this.minZoom = minZoom;
      this.maxZoom = maxZoom;
   }

   public final Point project(GeoCoordinate coordinate) {
      Point p = new Point(0, 0);
      this.projectInto(coordinate, p);
      return p;
   }

   /**
    * Longitude −180..180 maps linearly to x 0..worldSize; with worldSize 512, longitude 90 gives
    * (0.5 + 1) / 2 = 0.75 and x = 384. A Mercator value v gives y = (1 − (v + 1) / 2) · worldSize,
    * so larger values lie higher. The casts truncate toward zero.
    */
   public final void projectInto(GeoCoordinate coordinate, Point p) {
      double x = coordinate.getLongitude();
      double mercatorY = MercatorProjection.mercatorY(coordinate.getLatitude());
      double normalizedX = (x / 180.0D + 1.0D) / 2.0D;
      double y = (mercatorY + 1.0D) / 2.0D;
      p.setX((int)(normalizedX * this.worldSize));
      p.setY((int)((1.0D - y) * this.worldSize));
   }

   public final Point projectToScreen(GeoCoordinate coordinate) {
      Point p = this.project(coordinate);
      p.setX(p.getX() - this.offsetX);
      p.setY(p.getY() - this.offsetY);
      return p;
   }

   public final GeoBoundingBox getViewBounds() {
      BoundingBox r = this.getViewRect();
      return new GeoBoundingBox(this.pixelToCoordinate(r.left, r.top), this.pixelToCoordinate(r.right, r.bottom));
   }

   public final Point wrapPoint(Point p) {
      return new Point((int)this.wrapX(p.getX()), (int)this.validateY(p.getY()));
   }

   /**
    * Shifts by at most one world width; with worldSize 512 and offsetX −100, screen x 50 becomes
    * −50 and then 462.
    */
   private double wrapX(double x) {
      x += this.offsetX;
      if(x < 0.0D) {
         x += this.worldSize;
      } else if(x > this.worldSize) {
         x -= this.worldSize;
      }

      return x;
   }

   /**
    * There is no vertical wrap, so a point above or below the world is rejected.
    */
   private double validateY(double y) {
      double shiftedY = y + this.offsetY;
      if(!(shiftedY < 0.0D) && !(shiftedY > this.worldSize)) {
         return shiftedY;
      } else {
         throw new IllegalArgumentException("invalid y " + y + this);
      }
   }

   public final GeoCoordinate screenToCoordinate(double screenX, double screenY) {
      return this.pixelToCoordinate(this.wrapX(screenX), this.validateY(screenY));
   }

   /**
    * Inverse of projectInto; the 0.1 degree tolerance absorbs pixel rounding at the edges. With
    * worldSize 512, x 256 gives normalizedX 0.5, scaledX 0 and longitude 0.
    */
   public final GeoCoordinate pixelToCoordinate(double x, double y) {
      double normalizedX = x / this.worldSize;
      double normalizedY = (1.0D - y / this.worldSize) * 2.0D - 1.0D;
      double latitude = 360.0D * MercatorProjection.atan(MercatorProjection.exp(normalizedY * Math.PI)) / Math.PI - 90.0D;
      if(!(latitude > 90.1D) && !(latitude < -90.1D)) {
         double scaledX = normalizedX * 2.0D - 1.0D;
         double longitude = scaledX * 180.0D;
         if(!(longitude > 180.1D) && !(longitude < -180.1D)) {
            return new GeoCoordinate(latitude, longitude, 0.0F);
         } else {
            throw new IllegalArgumentException("getLongitudeFromX > 180.0 or < -180.0: " + scaledX + "->" + longitude);
         }
      } else {
         throw new IllegalArgumentException("getLatitudeFromY > 90.0 or < -90.0: " + normalizedY + "->" + latitude);
      }
   }

   /**
    * Undoes a vertical pan of deltaY once the view's centre row is past the world's bottom or
    * above its top, so offsetY must already include deltaY.
    */
   void wrapOffsetY(int deltaX, int deltaY) {
      if(this.offsetY + this.viewHeight / 2 > this.worldSize) {
         this.offsetY -= deltaY;
      } else if(this.offsetY < -this.viewHeight / 2) {
         this.offsetY -= deltaY;
      }

   }

   public String toString() {
      StringBuffer s = new StringBuffer();
      s.append("MapDisplay: [" + -this.offsetX + "," + -this.offsetY + "]");
      s.append("[" + (-this.offsetX + this.worldSize) + "," + (-this.offsetY + this.worldSize) + "] zoom: " + this.zoom);
      s.append(" offset [" + this.offsetX + "," + this.offsetY + "]");
      s.append(" fill visible " + this.isFillVisible() + " dir," + this.getFillDirection());
      return s.toString();
   }

   public boolean isWrapping() {
      return false;
   }

   /**
    * True when the view reaches past the world's left edge (offsetX < 0) or right edge, where the
    * wrapped copy must also be drawn.
    */
   public final boolean isFillVisible() {
      if(!this.isWrapping()) {
         return false;
      } else {
         return this.offsetX < 0 || this.worldSize - this.offsetX < this.viewWidth;
      }
   }

   /**
    * Computed without checking isWrapping; with worldSize 512, viewWidth 240 and offsetX 400, 512
    * − 400 = 112 < 240 gives 1.
    */
   public final int getFillDirection() {
      byte direction = 0;
      if(this.offsetX < 0) {
         direction = -1;
      } else if(this.worldSize - this.offsetX < this.viewWidth) {
         direction = 1;
      }

      return direction;
   }

   /**
    * Moves the world point onto the copy visible on screen, converts it to screen pixels and
    * returns the shift. With worldSize 512 and offsetX −100, x 450 exceeds 412, becomes −62 and
    * lands at screen x 38.
    */
   public final int translateForWrap(Point toPoint) {
      int direction = 0;
      if(this.isFillVisible()) {
         if(this.offsetX < 0) {
            int startX = -this.offsetX;
            if(toPoint.getX() > this.worldSize - startX) {
               direction = -this.worldSize;
               toPoint.translate(direction, 0);
            }
         } else {
            int endX = this.offsetX + this.viewWidth;
            int maxX = endX - this.worldSize;
            if(toPoint.getX() < maxX) {
               direction = this.worldSize;
               toPoint.translate(direction, 0);
            }
         }
      }

      toPoint.translate(-this.offsetX, -this.offsetY);
      return direction;
   }

   public abstract void collectTiles(Vector tiles, int zoomLevel);

   /**
    * With wrapping, left is moved into the world once and top clamped to 0..worldSize; without it
    * the whole world is passed to clampTo whatever the offset.
    */
   public final BoundingBox getViewRect() {
      BoundingBox r = new BoundingBox();
      if(this.isWrapping()) {
         r.left = this.offsetX;
         r.top = this.offsetY;
         int size = this.worldSize;
         if(r.left < 0) {
            r.left += size;
         } else if(r.left > size) {
            r.left -= size;
         }

         if(r.top < 0) {
            r.top = 0;
         } else if(r.top > size) {
            r.top = size;
         }

         r.clampTo(this.viewWidth, this.viewHeight, this.worldSize);
      } else {
         r.clampTo(this.worldSize, this.worldSize, this.worldSize);
      }

      return r;
   }

   /**
    * Screen pixels covered by the world: with offsetY −30 the first 30 rows are left out.
    * Horizontal trimming applies only without wrapping, as the copy fills the gap otherwise.
    */
   public final BoundingBox getScreenRect() {
      BoundingBox r = new BoundingBox();
      r.right = this.viewWidth;
      if(!this.isWrapping()) {
         if(this.offsetX < 0) {
            r.left = -this.offsetX;
         }

         if(this.worldSize - this.offsetX < this.viewWidth) {
            r.right = this.worldSize - this.offsetX;
         }
      }

      r.bottom = this.viewHeight;
      if(this.offsetY < 0) {
         r.top = -this.offsetY;
      }

      if(this.worldSize - this.offsetY < this.viewHeight) {
         r.bottom = this.worldSize - this.offsetY;
      }

      return r;
   }

   /**
    * With baseSize 256 and zoom 3 the world is 2048 pixels wide.
    */
   public final synchronized void setZoom(int zoom) {
      this.zoom = zoom;
      this.worldSize = (1 << this.zoom) * this.baseSize;
   }
}
