/*
 * One tile position on screen: its screen origin, its tile grid cell and zoom, its image and a
 * loading flag. sameTile and matches compare only grid cell and zoom, so two entries at different
 * screen positions count as the same tile.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class VisibleTile {
   int nextLayer;
   Image image;
   boolean loading;
   int zoom;
   int screenX;
   int screenY;
   int tileX;
   int tileY;

   public VisibleTile(int x, int y, int tileX, int tileY, int zoom) {
      this.screenX = x;
      this.screenY = y;
      this.tileX = tileX;
      this.tileY = tileY;
      this.zoom = zoom;
   }

   public final boolean sameTile(VisibleTile otherTile) {
      if(otherTile.tileX != this.tileX) {
         return false;
      } else if(otherTile.tileY != this.tileY) {
         return false;
      } else {
         return otherTile.zoom == this.zoom;
      }
   }

   public final boolean matches(MapRequest request) {
      if(request.tileX != this.tileX) {
         return false;
      } else if(request.tileY != this.tileY) {
         return false;
      } else {
         return request.zoom == this.zoom;
      }
   }
}
