package unnamed;

import com.nokia.maps.map.Point;

import java.util.Vector;

interface MapOverlay {
	
	void clear();
	
	void add(RenderContext context);
	
	Point getPosition();
	
	void setVisible2(boolean visible);
	
	boolean isVisible2();
	
	void attachTo(MapContainer components);
	
	/**
	 * Implementations append matches to result. ObjectTileProvider treats any non-empty result as
	 * a tile with content.
	 */
	void collectObjects(BoundingBox query, Vector result);
}
