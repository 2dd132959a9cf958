/*
 * Contract for map objects: reprojecting, drawing into a render context, cluster visibility,
 * container attachment and collecting objects inside a bounding box.
 */
package unnamed;

import com.nokia.maps.map.Point;

import java.util.Vector;

interface MapOverlay {
	
	void reproject();
	
	void draw(RenderContext context);
	
	Point getPosition();
	
	void setClusterVisible(boolean visible);
	
	boolean isClusterVisible();
	
	void attachTo(MapContainer container);
	
	void collectObjects(BoundingBox query, Vector result);
}
