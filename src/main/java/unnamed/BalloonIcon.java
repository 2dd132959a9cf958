package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Balloon marker icon tinted to a given color.
 *
 * <p>The tinted bitmap is held in the {@link #image} field.</p>
 */
final class BalloonIcon {
	
	/** Rendered icon bitmap, tinted to the requested color. */
	Image image;

	/**
	 * Constructs a balloon icon tinted to the given color.
	 *
	 * <p>Loads {@code /nma_res/mask.png} and {@code /nma_res/marker.png},
	 * blends the mask with the target color, then composites the marker
	 * image on top. If the two images differ in size, the marker image is
	 * used untinted.</p>
	 *
	 * @param owner the marker the icon is created for (not used)
	 * @param rgb   the packed 0xAARRGGBB tint to apply
	 */
	public BalloonIcon(ShapedMarker owner, int rgb) {
		try {
			Image mask = Image.createImage("/nma_res/mask.png");
			Image marker = Image.createImage("/nma_res/marker.png");
			int width = mask.getWidth();
			// Width comes from the mask and height from the marker. If the sizes differ, the
			// untinted marker is used.
			int height = marker.getHeight();
			if(width != marker.getWidth()
					|| height != marker.getHeight()) {
				this.image = marker;
				return;
			}
			int[] rgbMask = new int[width * height];
			int[] rgbMarker = new int[width * height];
			mask.getRGB(rgbMask, 0, width, 0, 0, width, height);
			marker.getRGB(rgbMarker, 0, width, 0, 0, width, height);
			
			for(int i = 0; i < width*height; ++i) {

				// Mask and marker: tint the mask, then blend the marker over it. Mask only: tint,
				// or clear the pixel if the tint alpha is 0. Marker only: copy it. Neither: stays
				// 0.
				if(rgbMask[i] != 0){
					if(rgbMarker[i] != 0){
						int color = TileEntry.blendColors(rgbMask[i], rgb);
						color = TileEntry.blendColors(
								color,
								rgbMarker[i]
							);
						rgbMask[i] = color;
					} else {
						if((rgb & 0xff000000) != 0) {
							rgbMask[i] = TileEntry.blendColors(
								rgbMask[i], rgb
							);
						} else {
							rgbMask[i] = 0;
						}
					}
				} else {
					if(rgbMarker[i] != 0){
						rgbMask[i] = rgbMarker[i];
					}
				}
			}
			
			// true keeps the per-pixel alpha.
			this.image = Image.createRGBImage(
						rgbMask, width, height, true);
		} catch (IOException e) {
			// After an IOException, image stays null.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the height of the balloon body (full height minus 4 pixels).
	 *
	 * @return body height in pixels
	 */
	public final int getBodyHeight() {
		// For example, a 36-pixel-high icon has a body height of 32.
		return image.getHeight() - 4;
	}
}
