/*
 * Accumulates drawing into an int pixel buffer of the canvas size instead of only the image.
 * setOrigin empties the buffer and clears the image with color −1; render turns the image into a
 * mask, where clearColor pixels become 0 and all others the current color, and blends it into the
 * buffer. drawImage blends an image into the buffer, clipped to the canvas. allocate must run
 * first, as render and drawImage index pixels by the image's width and height.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MaskCanvas extends RenderContext {
   int[] pixels;

   public final void allocate(int w, int h) {
      super.allocate(w, h);
      this.pixels = new int[w * h];
   }

   public final void setOrigin(int x, int y, int zoom) {
      super.setOrigin(x, y, zoom);

      for(int i = 0; i < this.pixels.length; ++i) {
         this.pixels[i] = 0;
      }

      this.setColor(-1);
      this.clear();
   }

   public final void render() {
      int[] snapshot = new int[this.pixels.length];
      super.image.getRGB(snapshot, 0, super.image.getWidth(), 0, 0, super.image.getWidth(), super.image.getHeight());
      int i = 0;

      while(true) {
         if(i >= snapshot.length) {
            int j = 0;

            while(true) {
               if(j >= this.pixels.length) {
                  return;
               }

               this.pixels[j] = TileEntry.blendColors(this.pixels[j], snapshot[j]);
               ++j;
            }
         }

         if(snapshot[i] == super.clearColor) {
            snapshot[i] = 0;
         } else {
            snapshot[i] = super.color;
         }

         ++i;
      }
   }

   /**
    * Clips to the canvas: at x = −10 with a 30-pixel-wide image, reading starts at column 10 and
    * copies 20 columns at most.
    */
   public final void drawImage(Image img, int x, int y) {
      int w = img.getWidth();
      int h = img.getHeight();
      int sx = 0;
      int sy = 0;
      if(x < 0) {
         sx = -x;
         if(sx > img.getWidth()) {
            return;
         }

         w = Math.min(w - sx, super.image.getWidth());
      } else if(x + w > super.image.getWidth()) {
         w = super.image.getWidth() - x;
      }

      if(y < 0) {
         sy = -y;
         h = Math.min(h - sy, super.image.getHeight());
         if(sy > img.getHeight()) {
            return;
         }
      } else if(y + h > super.image.getHeight()) {
         h = super.image.getHeight() - y;
      }

      if(w > 0 && h > 0) {
         int[] rgbData = new int[w * h];
         img.getRGB(rgbData, 0, w, sx, sy, w, h);
         // Starts at the first visible canvas pixel; after each row it skips the canvas columns
         // outside the copied width.
         int index = Math.max(y, 0) * super.image.getWidth() + Math.max(x, 0);
         int imageIndex = 0;

         for(int i = 0; i < h; ++i) {
            for(int j = 0; j < w; ++j) {
               this.pixels[index] = TileEntry.blendColors(this.pixels[index], rgbData[imageIndex]);
               ++index;
               ++imageIndex;
            }

            index += super.image.getWidth() - w;
         }

      }
   }
}
