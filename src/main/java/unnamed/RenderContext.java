package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing target of the map objects for one tile. An object sets its color, clears the image,
 * draws its shape with the Graphics, then calls render(), which turns every pixel that no longer
 * holds clearColor into the object's color. The origin is the tile's top-left in world pixels.
 */
public abstract class RenderContext {
   /** Scratch image the objects draw into. */
   Image image;
   /** ARGB color given to the pixels covered since the last clear(). */
   int color;
   /** Opaque, so that getRGB reads it back unchanged. */
   int clearColor = 0xFF000000;
   private Graphics graphics;
   private int originX;
   private int originY;
   private int zoom;

   public void allocate(int w, int h) {
      // The image and its Graphics are replaced together, so a Graphics kept from before a new
      // allocate() draws into the old image.
      this.image = Image.createImage(w, h);
      this.graphics = this.image.getGraphics();
   }

   public void setOrigin(int x, int y, int zoom) {
      this.originX = x;
      this.originY = y;
      this.zoom = zoom;
   }

   public final int getOriginX() {
      return this.originX;
   }

   public final int getOriginY() {
      return this.originY;
   }

   public final int getZoom() {
      return this.zoom;
   }

   public final Image getTarget() {
      return this.image;
   }

   /**
    * The same Graphics on every call, so a caller may keep it across clear().
    */
   public final Graphics getGraphics() {
      return this.graphics;
   }

   public final void setColor(int argb) {
      this.color = argb;
   }

   /**
    * Fills the image with clearColor and leaves the Graphics drawing in its inverse, so anything
    * drawn afterwards differs from clearColor and counts as covered.
    */
   public final void clear() {
      this.graphics.setColor(this.clearColor);
      // The fill uses the image's own size, so clear() covers whatever size allocate() last gave.
      this.graphics.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
      // With clearColor 0xFF000000, ~clearColor is 0x00FFFFFF and the mask gives 0xFFFFFF, white.
      // Any shape drawn after this differs from the opaque black clear, and that difference is how
      // render() finds covered pixels.
      this.graphics.setColor(~this.clearColor & 0xFFFFFF);
   }

   /**
    * Takes what was drawn since the last clear() into the result in the current color.
    */
   public abstract void render();

   /**
    * Puts img with its own pixels into the result, its top-left at (x, y) of the tile.
    */
   public abstract void drawImage(Image img, int x, int y);
}
