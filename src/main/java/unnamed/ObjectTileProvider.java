package unnamed;

import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapProvider;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Map provider that renders the map objects and markers
 * into tile images.
 */
public final class ObjectTileProvider extends MapProvider {
	
	private final MapContainer components;
	private final MarkerList markers;

	/**
	 * @param components map components
	 * @param markers map markers
	 * @param tileSize tile resolution in pixels
	 */
	public ObjectTileProvider(MapContainer components, MarkerList markers, int tileSize) {
		super(tileSize, -1);
		this.components = components;
		this.markers = markers;
	}
	
	
	/** {@inheritDoc} */
	public final byte[] get(int z, int x, int y) throws IOException,
																										 InterruptedException {
		// No data is fetched here. The tile address is packed as three big-endian ints, for which
		// decode renders the image. Example: z=3, x=5, y=2 becomes 00 00 00 03 00 00 00 05 00 00
		// 00 02.
		byte[] key = new byte[12];
		writeInt(key, 0, z);
		writeInt(key, 4, x);
		writeInt(key, 8, y);
		return key;
	}

	/**
	 * Reads the byte order that writeInt writes. Masking with 0xff stops sign extension of
	 * negative bytes.
	 */
	private static int readInt(byte[] buf, int offset) {
		int v = 0;
		v |= (buf[offset++] & 0xffL) << 24;
		v |= (buf[offset++] & 0xffL) << 16;
		v |= (buf[offset++] & 0xffL) << 8;
		v |= (buf[offset++] & 0xffL);
		return v;
	}
	
	private static void writeInt(byte[] buf, int offset, int v) {
		buf[offset++] = (byte) (v >>> 24);
		buf[offset++] = (byte) (v >> 16);
		buf[offset++] = (byte) (v >> 8);
		buf[offset] = (byte) (v);		
	}

	/** {@inheritDoc} */
	public final Image decode(byte[] key) {
		// key must come from get(); a shorter array throws ArrayIndexOutOfBoundsException.
		int z = readInt(key, 0), x = readInt(key, 4), y = readInt(key, 8);
		final int tileSize = getResolution();
		MaskCanvas tile = new MaskCanvas();
		tile.allocate(tileSize, tileSize);
		// The origin is in pixels at zoom z. Example: tileSize 256 and x = 3 give 768.
		tile.setOrigin(x * tileSize, y * tileSize, z);
		components.draw(tile);
		// Markers are drawn after the components, so where they overlap, marker pixels are written
		// last.
		for (Enumeration e = markers.elements(); e.hasMoreElements();) {
			Clickable mo = (Clickable) e.nextElement();
			if (isShown((MapObject) mo)) {
				mo.drawInto(tile);
			}
		}
		// processAlpha is true so that transparent canvas pixels stay transparent over the base
		// map.
		return Image.createRGBImage(tile.pixels, tileSize, tileSize, true);
	}
	
	/**
	 * The marker list holds every attached marker, so a marker is drawn only while clustering has
	 * not hidden it and it and each container above it, up to the map's own, are visible.
	 */
	private boolean isShown(MapObject object) {
		if (!((MapOverlay) object).isClusterVisible()) {
			return false;
		}
		for (; object != components; object = object.getParent()) {
			if (object == null || !object.isVisible()) {
				return false;
			}
		}
		return true;
	}
	
	/** {@inheritDoc} */
	public final boolean isTileSupported(int z, int ix, int iy) {
		// the first condition is a performance improvement
		// to avoid traversing the components tree
		return (components.countVisible() != 0 || markers.size() != 0) && hasObjects(ix, iy, components);
	}

	
	/**
	 * The query is the tile's pixel square. Example: x = 2 at resolution 256 spans 512 to 768.
	 */
	public final boolean hasObjects(int x, int y, MapOverlay overlay) {
		BoundingBox query = new BoundingBox();
		int resolution = getResolution();
		query.left = x * resolution;
		query.top = y * resolution;
		query.right = query.left + resolution;
		query.bottom = query.top + resolution;
		
		Vector res = new Vector();
	  overlay.collectObjects(query, res);
		if(res.size() != 0) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	public final String getName() {
		return "MapObjectProvider";
	}
}
