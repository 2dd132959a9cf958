package com.nokia.maps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * Map objects made with MapFactory on a fresh 176x176 map at zoom 4 around (0, 0): drawn where they
 * lie and nowhere else, found by the hit tests there and not beside them, until hidden or removed.
 */
public class MapObjectsTest {
    private static final int NORMAL = 0xF2EAD3, BLUE = 0xFF2040C0, RED = 0xFFC02020, GREEN = 0xFF20A040;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** A fresh canvas (only the newest display fetches tiles) at zoom 4, once its tiles show. */
    private static MapCanvas canvas() throws InterruptedException {
        MapCanvas canvas = new MapCanvas(null);
        MapDisplay map = canvas.getMapDisplay();
        map.setZoomLevel(4, 0, 0);
        assertTrue(Emulator.waitFor(() -> rgb(map, 60, 60) == NORMAL && rgb(map, 130, 130) == NORMAL));
        return canvas;
    }

    private static int[] pixels(MapDisplay map) {
        Image img = Emulator.render(map, 176, 176);
        int[] px = new int[176 * 176];
        img.getRGB(px, 0, 176, 0, 0, 176, 176);
        return px;
    }

    private static int rgb(MapDisplay map, int x, int y) {
        return pixels(map)[y * 176 + x] & 0xFFFFFF;
    }

    /** The box {left, top, right, bottom} of the pixels drawn in the colour, null when none. */
    private static int[] drawn(MapDisplay map, int colour) {
        int[] px = pixels(map), box = null;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == (colour & 0xFFFFFF)) {
                int x = i % 176, y = i / 176;
                box = box == null ? new int[] {x, y, x, y} : new int[] {Math.min(box[0], x),
                    Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        }
        return box;
    }

    private static GeoCoordinate geo(MapDisplay map, int x, int y) {
        return map.pixelToGeo(new Point(x, y));
    }

    private static boolean hit(MapObject[] found, MapObject object) {
        return Arrays.asList(found).contains(object);
    }

    /** One kind: the object added, the one hit tests return, its pixel box, a point in it, one not. */
    private static final class Kind {
        final String name;
        final MapObject added, hit;
        final int[] box;
        final Point in, out;

        Kind(String name, MapObject added, MapObject hit, int[] box, int[] in, int[] out) {
            this.name = name;
            this.added = added;
            this.hit = hit;
            this.box = box;
            this.in = new Point(in[0], in[1]);
            this.out = new Point(out[0], out[1]);
        }
    }

    private static int[] xy(int... v) {
        return v;
    }

    @Test
    public void eachKindIsDrawnAndHitAtItsPlaceUntilHiddenOrRemoved() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        MapFactory f = canvas.getMapFactory();
        GeoCoordinate p = geo(map, 130, 130);
        List<Kind> kinds = new ArrayList<>();

        int[] argb = new int[10 * 8];
        Arrays.fill(argb, BLUE);
        MapMarker image = f.createMapMarker(p, Image.createRGBImage(argb, 10, 8, true));
        image.setAnchor(new Point(5, 8));                      // the image's ground point
        kinds.add(new Kind("image", image, image, xy(125, 122, 134, 129), xy(128, 126), xy(138, 140)));
        // Balloon-shaped (and bed, car, house): 28x36, the tip at the place, hit from 32 above it.
        for (MapShapeType t : new MapShapeType[] {MapShapeType.baloon, MapShapeType.bed, MapShapeType.car,
            MapShapeType.house}) {
            MapObject m = f.createStandardMarker(p, BLUE, null, t);
            kinds.add(new Kind(t.toString(), m, m, xy(116, 98, 143, 133), xy(130, 110), xy(130, 140)));
        }
        // The other shapes: 36 pixels across, centred on the place.
        for (MapShapeType t : new MapShapeType[] {MapShapeType.rectangle, MapShapeType.triangle,
            MapShapeType.star, MapShapeType.squere, MapShapeType.octagon, MapShapeType.hexagon,
            MapShapeType.pentagon}) {
            MapObject m = f.createStandardMarker(p, BLUE, null, t);
            kinds.add(new Kind(t.toString(), m, m, xy(112, 112, 148, 148), xy(130, 130), xy(130, 152)));
        }
        // Circle of 16 pixels: the corner of its box is neither drawn nor hit.
        MapCircle circle = f.createMapCircle(p.distanceTo(geo(map, 146, 130)), p);
        circle.setColor(BLUE);
        kinds.add(new Kind("circle", circle, circle, xy(113, 113, 147, 147), xy(130, 130), xy(144, 144)));
        // A line east, then south; 8 pixels below its first stretch is off it.
        GeoCoordinate[] path = {geo(map, 100, 130), geo(map, 160, 130), geo(map, 160, 160)};
        MapPolyline line = f.createMapPolyline(path);
        line.setColor(BLUE);
        kinds.add(new Kind("polyline", line, line, xy(96, 126, 164, 164), xy(130, 131), xy(130, 138)));
        MapPolyline opt = f.createOptMapPolyline(path);
        opt.setColor(BLUE);
        kinds.add(new Kind("optimized polyline", opt, opt, xy(96, 126, 164, 164), xy(130, 132), xy(130, 138)));
        // A square with a notch cut up from its bottom edge: the notch is neither drawn nor hit.
        MapPolygon polygon = f.createMapPolygon(new GeoCoordinate[] {geo(map, 100, 100), geo(map, 160, 100),
            geo(map, 160, 160), geo(map, 140, 160), geo(map, 140, 120), geo(map, 120, 120), geo(map, 120, 160),
            geo(map, 100, 160)});
        polygon.setColor(BLUE);
        kinds.add(new Kind("polygon", polygon, polygon, xy(100, 100, 160, 160), xy(110, 140), xy(130, 145)));
        MapRectangle rectangle = f.createMapRectangle(new GeoBoundingBox(geo(map, 110, 115), geo(map, 150, 145)));
        rectangle.setColor(BLUE);
        kinds.add(new Kind("rectangle", rectangle, rectangle, xy(110, 115, 150, 145), xy(130, 130), xy(130, 150)));
        // A container is drawn and hidden with what it holds; hit tests return what it holds.
        MapContainer container = f.createMapContainer(false);
        MapObject held = f.createStandardMarker(p, BLUE, null, MapShapeType.triangle);
        container.addMapObject(held);
        kinds.add(new Kind("container", container, held, xy(112, 112, 148, 148), xy(130, 130), xy(130, 152)));

        for (Kind k : kinds) {
            map.addMapObject(k.added);
            assertTrue(k.name, Emulator.waitFor(() -> rgb(map, k.in.getX(), k.in.getY()) == (BLUE & 0xFFFFFF)));
            int[] box = drawn(map, BLUE);
            assertTrue(k.name + " drawn in " + Arrays.toString(box), box[0] >= k.box[0] - 1 && box[1] >= k.box[1] - 1
                    && box[2] <= k.box[2] + 1 && box[3] <= k.box[3] + 1);
            assertNotEquals(k.name, BLUE & 0xFFFFFF, rgb(map, k.out.getX(), k.out.getY()));
            assertSame(k.name, k.hit, map.getObjectAt(k.in));
            assertFalse(k.name, hit(map.getObjectsAt(k.out), k.hit));
            assertTrue(k.name, hit(map.getObjectsWithin(new Point(k.box[0], k.box[1]), new Point(k.box[2], k.box[3])), k.hit));
            assertEquals(k.name, 0, map.getObjectsWithin(new Point(10, 10), new Point(60, 60)).length);

            k.added.setVisible(false);
            assertTrue(k.name, Emulator.waitFor(() -> drawn(map, BLUE) == null));
            assertEquals(k.name, 0, map.getObjectsAt(k.in).length);
            k.added.setVisible(true);
            assertTrue(k.name, Emulator.waitFor(() -> rgb(map, k.in.getX(), k.in.getY()) == (BLUE & 0xFFFFFF)));
            assertSame(k.name, k.hit, map.getObjectAt(k.in));

            map.removeMapObject(k.added);
            assertEquals(k.name, 0, map.getAllMapObjects().length);
            assertEquals(k.name, 0, map.getObjectsAt(k.in).length);
            assertTrue(k.name, Emulator.waitFor(() -> drawn(map, BLUE) == null));
        }
    }
}
