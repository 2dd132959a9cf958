/*
 * Builds map objects that all share one TileMapDisplay, which the constructor creates from the
 * resolution and screen size. createMapDisplay returns that display. Each shape, marker and
 * polygon factory method passes the display's viewport and the display itself into the new object.
 * Image and standard markers also get the display's objectRegistry. The container factory gets
 * only the display.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.MapRectangle;
import com.nokia.maps.map.MapShapeType;
import com.nokia.maps.map.MapStandardMarker;

import javax.microedition.lcdui.Image;

/**
 * A factory for Map objects.
 */
public final class MapFactoryImpl extends MapFactory {

	private final TileMapDisplay mapDisplay;

	/**
	 * Create factory for Maps.
	 *
	 * @param resolution the tile resolution, or MAP_RESOLUTION_AUTO
	 * @param width the display width
	 * @param height the display height
	 */
	public MapFactoryImpl(int resolution, int width, int height) {
		// Created once per factory, so every object this factory makes and every createMapDisplay
		// call refers to this same display.
		mapDisplay = new TileMapDisplay(resolution, width, height);
	}

	public MapDisplay createMapDisplay() {
		// Returns the shared instance on each call, never a fresh display.
		return mapDisplay;
	}

	public MapCircle createMapCircle(double radius, GeoCoordinate center) {
		MapCircle mapCircle = null;
		if (mapDisplay != null) {
			mapCircle = new CircleOverlay(radius, center,
				mapDisplay.viewport, mapDisplay);
		}
		return mapCircle;
	}

	public MapPolyline createMapPolyline(GeoCoordinate[] coords) {
		MapPolyline poly = null;
		if (mapDisplay != null) {
			poly = new PolylineOverlay(coords, mapDisplay.viewport, mapDisplay);
		}
		return poly;
	}

	public MapPolyline createOptMapPolyline(GeoCoordinate[] coords) {
		MapPolyline poly = null;
		if (mapDisplay != null) {
			// Takes the same arguments as createMapPolyline but builds a TiledPolylineOverlay
			// instead of a PolylineOverlay.
			poly = new TiledPolylineOverlay(coords, mapDisplay.viewport, mapDisplay);
		}
		return poly;
	}

	public MapRectangle createMapRectangle(GeoBoundingBox bbox) {
		MapRectangle rectangle = null;
		if (mapDisplay != null) {
			rectangle = new RectangleMarker(bbox, mapDisplay.viewport,
				mapDisplay);
		}
		return rectangle;
	}

	public MapContainer createMapContainer(boolean clustering) {
		// The class name is fully qualified because the simple name MapContainer here means the
		// imported com.nokia.maps.map type. The object built is this package's own container
		// class, bound to the shared display.
		return new unnamed.MapContainer(clustering, this.mapDisplay);
	}

	public MapMarker createMapMarker(GeoCoordinate coords, Image image) {
		ImageMarker mapMarker = null;
		if (mapDisplay != null) {
			mapMarker = new ImageMarker(coords, image, mapDisplay.viewport,
				mapDisplay.objectRegistry, mapDisplay);
		}
		return mapMarker;
	}

	public MapStandardMarker createStandardMarker(GeoCoordinate coords, int color, 
			String text, MapShapeType type) {
		ShapedMarker mapMarker = null;
		if (mapDisplay != null) {
			mapMarker = new ShapedMarker(coords, 36, text, mapDisplay.viewport,
				mapDisplay.objectRegistry, type, mapDisplay);
			// The color is not a constructor argument, so it is applied right after the marker is
			// built.
			mapMarker.setColor(color);
		}
		return mapMarker;
	}
	
	public MapPolygon createMapPolygon(GeoCoordinate[] coords) {
		MapPolygonOverlay polygon = null;
		if (mapDisplay != null) {
			polygon = new MapPolygonOverlay(coords,
					mapDisplay.viewport, mapDisplay);
		}
		return polygon;
	}
}
