package com.nokia.maps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
 * Map objects made with MapFactory on a fresh 176x176 map at zoom 4 around (0, 0), against the
 * stand-in tiles: drawn where they lie and nowhere else, found by the hit tests there and not beside
 * them, until hidden, clustered away or removed.
 */
public class MapObjectsTest {
    /**
     * NORMAL is the plain map colour where nothing is drawn. BORDER is the colour of the tile
     * edges that canvas() waits for; only its low 24 bits are ever compared.
     */
    private static final int NORMAL = 0xF2EAD3, BORDER = 0xFF00FF;
    /**
     * The alpha byte is dropped before every comparison, so only the low 24 bits of these colours
     * matter.
     */
    private static final int BLUE = 0xFF2040C0, RED = 0xFFC02020, GREEN = 0xFF20A040;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** A fresh canvas (only the newest display fetches tiles) at zoom 4, once its four tiles show. */
    private static MapCanvas canvas() throws InterruptedException {
        // Each test builds its own canvas, so objects and cache settings never carry over from
        // another test.
        MapCanvas canvas = new MapCanvas(null);
        MapDisplay map = canvas.getMapDisplay();
        map.setZoomLevel(4, 0, 0);
        // The tiles meet at the centre, where columns and rows 87 and 88 carry their edges.
        // Sampling each edge line at 40 and 130 covers all four tiles, so a partly loaded map is
        // never taken as the base.
        assertTrue(Emulator.waitFor(() -> {
            int[] px = pixels(map);
            for (int i : new int[] {87, 88}) {
                for (int j : new int[] {40, 130}) {
                    if ((px[j * 176 + i] & 0xFFFFFF) != BORDER || (px[i * 176 + j] & 0xFFFFFF) != BORDER) {
                        return false;
                    }
                }
            }
            return true;
        }));
        return canvas;
    }

    private static int[] pixels(MapDisplay map) {
        int[] px = new int[176 * 176];
        // The array is row-major with a scan length of 176: pixel (x, y) is at y * 176 + x.
        Emulator.render(map, 176, 176).getRGB(px, 0, 176, 0, 0, 176, 176);
        return px;
    }

    private static int rgb(MapDisplay map, int x, int y) {
        // The alpha byte is dropped so results compare directly with the 24-bit constants.
        return pixels(map)[y * 176 + x] & 0xFFFFFF;
    }

    private static boolean shows(MapDisplay map, int x, int y, int argb) {
        return rgb(map, x, y) == (argb & 0xFFFFFF);
    }

    /** The box {left, top, right, bottom} of the pixels that differ from the base map, null if none. */
    private static int[] changed(MapDisplay map, int[] base) {
        int[] px = pixels(map), box = null;
        for (int i = 0; i < px.length; i++) {
            // Full ARGB values are compared, so a return of null means the map is pixel for pixel
            // the base again.
            if (px[i] != base[i]) {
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

    /** One kind: the object added, the one hit, its colour and pixel box, a point on it and one off it. */
    private static final class Kind {
        final String name;
        final MapObject added, hit;
        final int colour;
        final int[] box;
        final Point in, out;

        /**
         * The box is inclusive. inOut holds {inX, inY, outX, outY}, and the out point always lies
         * in the colour's reach but off the object.
         */
        Kind(String name, MapObject added, MapObject hit, int colour, int[] box, int[] inOut) {
            this.name = name;
            this.added = added;
            this.hit = hit;
            this.colour = colour;
            this.box = box;
            this.in = new Point(inOut[0], inOut[1]);
            this.out = new Point(inOut[2], inOut[3]);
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
        int[] base = pixels(map);
        GeoCoordinate p = geo(map, 130, 130);
        List<Kind> kinds = new ArrayList<>();

        int[] argb = new int[10 * 8];
        Arrays.fill(argb, BLUE);
        MapMarker image = f.createMapMarker(p, Image.createRGBImage(argb, 10, 8, true));
        // The 10x8 image has its anchor at (5, 8), over the place (130, 130). That gives left 125,
        // top 122, right 125 + 9 = 134 and bottom 122 + 7 = 129.
        image.setAnchor(new Point(5, 8));                      // the image's ground point
        kinds.add(new Kind("image", image, image, BLUE, xy(125, 122, 134, 129), xy(128, 126, 138, 140)));
        // Balloon: 28x36, its tip at the place, hit from 32 above.
        MapObject balloon = f.createStandardMarker(p, BLUE, null, MapShapeType.baloon);
        // (130, 110) is 20 above the place and inside the balloon. (130, 140) is below its tip.
        kinds.add(new Kind("balloon", balloon, balloon, BLUE, xy(116, 98, 143, 133), xy(130, 110, 130, 140)));
        // The other shapes: 36 pixels across, centred on the place.
        for (MapShapeType t : new MapShapeType[] {MapShapeType.rectangle, MapShapeType.triangle,
            MapShapeType.star, MapShapeType.squere, MapShapeType.octagon, MapShapeType.hexagon,
            MapShapeType.pentagon}) {
            MapObject m = f.createStandardMarker(p, RED, null, t);
            // 130 ± 18 gives 112..148. (130, 152) is 4 below the bottom edge.
            kinds.add(new Kind(t.toString(), m, m, RED, xy(112, 112, 148, 148), xy(130, 130, 130, 152)));
        }
        // A circle of 16 pixels: the corner of its box is neither drawn nor hit.
        MapCircle circle = f.createMapCircle(p.distanceTo(geo(map, 146, 130)), p);
        circle.setColor(BLUE);
        // (144, 144) is about 19.8 pixels from the centre, outside the radius of 16 but inside the
        // box.
        kinds.add(new Kind("circle", circle, circle, BLUE, xy(113, 113, 147, 147), xy(130, 130, 144, 144)));
        // A line east, then south (3 pixels wide); 8 pixels below its first stretch is off it.
        GeoCoordinate[] path = {geo(map, 100, 130), geo(map, 160, 130), geo(map, 160, 160)};
        MapPolyline line = f.createMapPolyline(path);
        line.setColor(GREEN);
        // The path runs from (100, 130) to (160, 130) to (160, 160). The box allows 4 pixels of
        // line end and width around it. (130, 138) is 8 rows below the east stretch.
        kinds.add(new Kind("polyline", line, line, GREEN, xy(96, 126, 164, 164), xy(130, 131, 130, 138)));
        MapPolyline opt = f.createOptMapPolyline(path);
        opt.setColor(GREEN);
        // Unlike the plain polyline, this one is probed on row 132.
        kinds.add(new Kind("optimized polyline", opt, opt, GREEN, xy(96, 126, 164, 164), xy(130, 132, 130, 138)));
        // A square (default colour: black) with a notch cut up from its bottom: the notch is neither
        // drawn nor hit.
        MapPolygon polygon = f.createMapPolygon(new GeoCoordinate[] {geo(map, 100, 110), geo(map, 160, 110),
            geo(map, 160, 170), geo(map, 140, 170), geo(map, 140, 130), geo(map, 120, 130), geo(map, 120, 170),
            geo(map, 100, 170)});
        // Colour 0 matches black once the alpha is masked off. (110, 150) is on the left leg, and
        // (125, 150) lies in the notch at x 120..140, y 130..170.
        kinds.add(new Kind("polygon", polygon, polygon, 0, xy(100, 110, 160, 170), xy(110, 150, 125, 150)));
        MapRectangle rectangle = f.createMapRectangle(new GeoBoundingBox(geo(map, 110, 115), geo(map, 150, 145)));
        rectangle.setColor(BLUE);
        // (130, 150) is 5 rows below the rectangle's bottom at 145.
        kinds.add(new Kind("rectangle", rectangle, rectangle, BLUE, xy(110, 115, 150, 145), xy(130, 130, 130, 150)));
        // A container is drawn and hidden with what it holds; the hit tests return what it holds.
        MapContainer container = f.createMapContainer(false);
        MapObject held = f.createStandardMarker(p, RED, null, MapShapeType.triangle);
        container.addMapObject(held);
        kinds.add(new Kind("container", container, held, RED, xy(112, 112, 148, 148), xy(130, 130, 130, 152)));

        // Every kind is removed at the end of its pass, so the map is empty again and base stays
        // valid for the next kind.
        for (Kind k : kinds) {
            String name = k.name;
            int inX = k.in.getX(), inY = k.in.getY();
            map.addMapObject(k.added);
            assertTrue(name + " drawn", Emulator.waitFor(() -> shows(map, inX, inY, k.colour)));
            int[] box = changed(map, base);
            // One pixel of slack on each side allows for rounding at the edges.
            assertTrue(name + " drawn in " + Arrays.toString(box), box[0] >= k.box[0] - 1 && box[1] >= k.box[1] - 1
                    && box[2] <= k.box[2] + 1 && box[3] <= k.box[3] + 1);
            assertFalse(name, shows(map, k.out.getX(), k.out.getY(), k.colour));
            assertSame(name, k.hit, map.getObjectAt(k.in));
            assertFalse(name, hit(map.getObjectsAt(k.out), k.hit));
            assertTrue(name, hit(map.getObjectsWithin(new Point(k.box[0], k.box[1]), new Point(k.box[2], k.box[3])),
                    k.hit));
            // This corner region is far from everything placed around (130, 130), so any hit there
            // would be spurious.
            assertEquals(name, 0, map.getObjectsWithin(new Point(10, 10), new Point(60, 60)).length);

            k.added.setVisible(false);
            // Hidden means every pixel is back to the base, not just the probe point.
            assertTrue(name + " hidden", Emulator.waitFor(() -> changed(map, base) == null));
            assertEquals(name, 0, map.getObjectsAt(k.in).length);
            k.added.setVisible(true);
            assertTrue(name + " shown", Emulator.waitFor(() -> shows(map, inX, inY, k.colour)));
            assertSame(name, k.hit, map.getObjectAt(k.in));

            map.removeMapObject(k.added);
            // The map must hold nothing after removal; otherwise the next kind would be compared
            // against a base that no longer matches.
            assertEquals(name, 0, map.getAllMapObjects().length);
            assertEquals(name, 0, map.getObjectsAt(k.in).length);
            assertTrue(name + " removed", Emulator.waitFor(() -> changed(map, base) == null));
        }
    }

    private static MapStandardMarker marker(MapFactory f, MapDisplay map, int x, int y, int colour) {
        return f.createStandardMarker(geo(map, x, y), colour, null, MapShapeType.rectangle);
    }

    @Test
    public void clusteredAwayUnderneathAndRemovedObjectsAreNotHit() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        MapFactory f = canvas.getMapFactory();
        // b is 6 pixels from a, the one before it: clustered away; c is far from both.
        MapContainer cluster = f.createMapContainer(true);
        // The rectangle markers are 36 wide, so a at x 40 and b at x 46 would overlap almost
        // entirely.
        MapStandardMarker a = marker(f, map, 40, 140, RED), b = marker(f, map, 46, 140, GREEN);
        MapStandardMarker c = marker(f, map, 40, 60, BLUE);
        cluster.addMapObject(a);
        cluster.addMapObject(b);
        cluster.addMapObject(c);
        map.addMapObject(cluster);
        assertTrue(Emulator.waitFor(() -> shows(map, 40, 140, RED) && shows(map, 40, 60, BLUE)));
        // No green pixel anywhere in the view shows that b is not drawn at all, not merely covered
        // by a.
        assertFalse(Arrays.stream(pixels(map)).anyMatch(px -> (px & 0xFFFFFF) == (GREEN & 0xFFFFFF)));
        // (62, 140) is 16 right of b, inside b's shape (28..64) but outside a's (22..58).
        assertFalse(hit(map.getObjectsAt(new Point(62, 140)), b));        // b alone would be there
        // A clustered-away object still belongs to the container, in the order it was added.
        assertEquals(Arrays.asList(a, b, c), Arrays.asList(cluster.getAllMapObjects()));
        assertEquals(Arrays.asList(cluster), Arrays.asList(map.getAllMapObjects()));

        // The object drawn on top (the higher z-index) is the one getObjectAt returns.
        MapRectangle top = f.createMapRectangle(new GeoBoundingBox(geo(map, 120, 120), geo(map, 140, 140)));
        top.setColor(RED);
        // top is added before under, so only the z-index can be what puts it on top.
        top.setzIndex(2);
        GeoCoordinate centre = geo(map, 130, 130);
        MapCircle under = f.createMapCircle(centre.distanceTo(geo(map, 146, 130)), centre);
        under.setColor(BLUE);
        map.addMapObject(top);
        map.addMapObject(under);
        assertTrue(Emulator.waitFor(() -> shows(map, 130, 130, RED) && shows(map, 130, 144, BLUE)));
        // (130, 130) is inside both objects. (130, 144) is 4 below the rectangle's bottom at 140,
        // yet still within the circle's radius of 16.
        assertEquals(2, map.getObjectsAt(new Point(130, 130)).length);
        assertSame(top, map.getObjectAt(new Point(130, 130)));
        assertSame(under, map.getObjectAt(new Point(130, 144)));

        // A container removed and added again is drawn and hit again.
        map.removeMapObject(cluster);
        // The plain map colour at both marker places shows the whole container is gone.
        assertTrue(Emulator.waitFor(() -> rgb(map, 40, 60) == NORMAL && rgb(map, 40, 140) == NORMAL));
        assertNull(map.getObjectAt(new Point(40, 60)));
        map.addMapObject(cluster);
        assertTrue(Emulator.waitFor(() -> shows(map, 40, 140, RED) && shows(map, 40, 60, BLUE)));
        assertSame(c, map.getObjectAt(new Point(40, 60)));

        // Zoomed in around a, b is 12 pixels from it: no longer clustered.
        map.setZoomLevel(5, 40, 140);
        // At zoom 5 the 6 pixels between a and b double to 12.
        Point pb = map.geoToPixel(b.getCoordinate());
        // 14 right of b is 26 right of a: beyond a's half-width of 18, within b's.
        assertTrue(Emulator.waitFor(() -> shows(map, pb.getX() + 14, pb.getY(), GREEN)));
        assertSame(b, map.getObjectAt(new Point(pb.getX() + 14, pb.getY())));

        // Zoom 0: the world is 128 pixels high, black above and below it, where nothing is hit.
        map.setZoomLevel(0, 0, 0);
        // At zoom 0 the 128-pixel world leaves (176 - 128) / 2 = 24 black rows above and below it,
        // and row 5 falls in the top band.
        assertNull(map.getObjectAt(new Point(88, 5)));
        // The box spans the full height, so it covers a wherever it lies in the world.
        assertTrue(hit(map.getObjectsWithin(new Point(40, 0), new Point(140, 175)), a));
    }

    /** Boxes that reach into an object's bounding box: they hit the object only where they meet it. */
    @Test
    public void boxesHitObjectsOnlyWhereTheyMeetThem() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        MapFactory f = canvas.getMapFactory();
        // A circle of 16 pixels around (130, 130): a box on the corner of its bounding box misses it.
        GeoCoordinate p = geo(map, 130, 130);
        MapCircle circle = f.createMapCircle(p.distanceTo(geo(map, 146, 130)), p);
        map.addMapObject(circle);
        // The box overlaps the circle's bounding box 114..146. Yet its nearest corner (143, 143)
        // is about 18.4 from the centre, beyond 16.
        assertFalse(hit(map.getObjectsWithin(new Point(143, 143), new Point(150, 150)), circle));
        // Here the nearest corner (138, 138) is about 11.3 from the centre.
        assertTrue(hit(map.getObjectsWithin(new Point(138, 138), new Point(150, 150)), circle));
        map.removeMapObject(circle);
        // A tall box across a wide rectangle, with no corner of either inside the other, hits it.
        MapRectangle rectangle = f.createMapRectangle(new GeoBoundingBox(geo(map, 110, 115), geo(map, 150, 145)));
        map.addMapObject(rectangle);
        // Only edges cross here, so a test that looked just for corners inside the other box would
        // miss this hit.
        assertTrue(hit(map.getObjectsWithin(new Point(125, 100), new Point(135, 160)), rectangle));
        map.removeMapObject(rectangle);
        // A line east to (x, y), then south: boxes on the row or column of a stretch but beside it
        // miss it; one across the southward stretch hits it.
        GeoCoordinate[] path = {geo(map, 100, 130), geo(map, 160, 130), geo(map, 160, 160)};
        for (MapPolyline line : new MapPolyline[] {f.createMapPolyline(path), f.createOptMapPolyline(path)}) {
            map.addMapObject(line);
            // The corner is read back from the map, not assumed to be (160, 130).
            int x = map.geoToPixel(path[1]).getX(), y = map.geoToPixel(path[1]).getY();
            // This box is on the row of the east stretch but ends at x 60, before the stretch
            // starts.
            assertFalse(hit(map.getObjectsWithin(new Point(10, y), new Point(60, y + 10)), line));
            // This box is on the column of the south stretch but above the corner, where the line
            // never goes.
            assertFalse(hit(map.getObjectsWithin(new Point(x - 10, y - 20), new Point(x, y - 10)), line));
            assertTrue(hit(map.getObjectsWithin(new Point(x - 10, y + 10), new Point(x + 10, y + 20)), line));
            map.removeMapObject(line);
        }
    }
}
