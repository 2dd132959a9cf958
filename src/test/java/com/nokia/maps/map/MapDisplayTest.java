/*
 * Drives a MapDisplay through MapCanvas on an emulated 176x176 device and checks what it draws,
 * which tile requests reach the emulated server, and how the view answers keys, pointer presses,
 * API calls and listeners. The static services handle is set once in start() and shared by every
 * test, so tile request counts grow across tests; tests compare them as "> 0" or against a count
 * read just before. Each test builds its own canvas with canvas(), which waits until the first
 * tile shows. Pixel checks go through shot() and the edge helpers, which poll with
 * Emulator.waitFor because tiles arrive asynchronously.
 */
package com.nokia.maps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MapServices;
import testsupport.Emulator;

/**
 * The map display as an application uses it through MapCanvas, against the stand-in tile server
 * (176x176 headless device, 128-pixel tiles; every stand-in tile has a 1-pixel magenta border).
 */
public class MapDisplayTest {
    /**
     * RGB values without alpha, compared against pixels masked with 0xFFFFFF: NORMAL is what a
     * loaded normal.day tile shows at the centre, SATELLITE the centre after the satellite switch,
     * BORDER the tile border colour the edge scan looks for, SLOW the colour counted to find
     * traffic strokes.
     */
    private static final int NORMAL = 0xF2EAD3, SATELLITE = 0x2F5233, BORDER = 0xFF00FF, SLOW = 0xF09000;
    /**
     * Request paths for services.getRequestCount; a base tile path continues with scheme, zoom,
     * column, row, then "/128/png8".
     */
    private static final String TILES = "/maptiler/v2/maptile/newest/";
    private static final String TRAFFIC = "/httm-traffic-tile-renderer-service/6.0/quadkeytraffic.jsp";
    private static MapServices services;

    @BeforeClass
    public static void start() throws IOException {
        // Must run before any MapCanvas is built, since canvas() needs the emulated server to
        // fetch its first tile.
        services = Emulator.start();
    }

    /** A fresh canvas (only the newest display fetches tiles), once its first tile is shown. */
    private static MapCanvas canvas() throws InterruptedException {
        MapCanvas canvas = new MapCanvas(null);
        MapDisplay map = canvas.getMapDisplay();
        // The waitFor result is asserted, so a display that never shows its first tile fails here,
        // not in a later pixel check.
        assertTrue(Emulator.waitFor(() -> Emulator.rgb(shot(map), 88, 88) == NORMAL));
        return canvas;
    }

    private static Image shot(MapDisplay map) {
        return Emulator.render(map, map.getWidth(), map.getHeight());
    }

    private static int[] pixels(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        // A scan length equal to the width gives a row-major array: pixel (x, y) is at index y *
        // width + x.
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    /** The columns (or rows) drawn magenta over more than half the view: the tile edges. */
    private static List<Integer> edges(MapDisplay map, boolean columns) {
        int[] px = pixels(shot(map));
        int w = map.getWidth(), h = map.getHeight();
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < (columns ? w : h); i++) {
            int n = 0;
            for (int j = 0; j < (columns ? h : w); j++) {
                // For columns, i is the x and j walks down the rows, so the index is j * w + i;
                // for rows the roles swap and the index is i * w + j.
                n += (px[columns ? j * w + i : i * w + j] & 0xFFFFFF) == BORDER ? 1 : 0;
            }
            // Over half of 176 means more than 88 pixels. At zoom 0 the world tile is 128 pixels
            // high, so its side borders still count as edges, while short magenta runs do not.
            if (n > (columns ? h : w) / 2) {
                found.add(i);
            }
        }
        return found;
    }

    private static void awaitEdges(MapDisplay map, Integer... columns) throws InterruptedException {
        awaitEdges(map, true, columns);
    }

    private static void awaitEdges(MapDisplay map, boolean columns, Integer... at) throws InterruptedException {
        List<Integer> want = Arrays.asList(at);
        // On timeout the edges are computed once more inside assertEquals, so the failure message
        // shows the columns actually found.
        if (!Emulator.waitFor(() -> want.equals(edges(map, columns)))) {
            assertEquals(want, edges(map, columns));
        }
    }

    private static int count(Image img, int rgb) {
        int n = 0;
        for (int p : pixels(img)) {
            // Alpha is masked off, so the count does not depend on how opaque a pixel is.
            n += (p & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    private static void assertView(MapDisplay map, int zoom, double lat, double lon) {
        assertEquals(zoom, map.getZoomLevel());
        // A tolerance of 0.01 degrees absorbs rounding when a pixel position is turned back into a
        // centre.
        assertEquals(lat, map.getCenter().getLatitude(), 0.01);
        assertEquals(lon, map.getCenter().getLongitude(), 0.01);
    }

    /** An application's own overlay: 128-pixel tiles of the given path, by quadkey. */
    private static final class AppOverlay extends MapUrlProvider {
        /**
         * Holds one "zoom/col/row" entry per getTileUrl call; the set is synchronized, so entries
         * added and the test's later comparison need no extra locking.
         */
        final Set<String> asked = Collections.synchronizedSet(new HashSet<>());
        final String path;

        AppOverlay(String path) {
            super(128, 60000);
            this.path = path;
        }

        public String getName() { return "app" + path; }
        public boolean isTileSupported(int zoom, int col, int row) { return true; }
        public Image decode(byte[] data) { return Image.createImage(data, 0, data.length); }

        /** The display calls this with zoom, column, row. */
        public String getTileUrl(int zoom, int col, int row) {
            // Recorded before the key is built, so app.asked lists every tile the display asked
            // for, whatever URL comes back.
            asked.add(zoom + "/" + col + "/" + row);
            StringBuilder key = new StringBuilder();
            for (int i = zoom; i > 0; i--) {
                // One quadkey digit per zoom level, from the highest bit down: column bit plus
                // twice the row bit. Example: zoom 3, column 3, row 5 gives 0+2*1=2, then 1+2*0=1,
                // then 1+2*1=3, so "213".
                key.append(((col >> (i - 1)) & 1) + 2 * ((row >> (i - 1)) & 1));
            }
            // The path decides what the server returns: TRAFFIC gives traffic tiles, an unknown
            // path an error.
            return "http://tiles.example" + path + "?quadkey=" + key + "&resolution=128";
        }
    }

    @Test
    public void showsTheTilesOfItsCentreAndZoom() throws Exception {
        // With a language and no token the tile URL gets its query from the language alone.
        String language = ApplicationContext.getInstance().getDefaultLanguage();
        // The tile URL's query is built from the language here, so "en" is set before the canvas
        // is made.
        ApplicationContext.getInstance().setDefaultLanguage("en");
        MapDisplay map;
        try {
            map = canvas().getMapDisplay();
        } finally {
            // Restored in finally, so later tests see the previous default even if canvas() fails.
            ApplicationContext.getInstance().setDefaultLanguage(language);
        }
        // Zoom 0: the one world tile in the middle, black beside it.
        assertEquals(0, map.getZoomLevel());
        // At zoom 0 the 128-pixel world is centred in 176 pixels: (176 - 128) / 2 = 24, so its
        // borders sit at columns 24 and 24 + 127 = 151.
        awaitEdges(map, 24, 151);
        // (5, 5) lies in the black margin left of the world tile.
        assertEquals(0, Emulator.rgb(shot(map), 5, 5));
        assertTrue(services.getRequestCount(TILES + "normal.day/0/0/0/128/png8") > 0);

        map.setCenter(new GeoCoordinate(0, 22.5, 0));
        map.setZoomLevel(3, 0, 0);
        // Zoom 3: columns 3..5, rows 3..4; column 4 starts 64 pixels left of the centre.
        awaitEdges(map, 23, 24, 151, 152);
        // Latitude 0 is at world y 512, the top of row 4, so row 4 starts at screen y 88 and row 3
        // ends at 87.
        awaitEdges(map, false, 87, 88);
        assertEquals(NORMAL, Emulator.rgb(shot(map), 88, 60));
        assertView(map, 3, 0, 22.5);
        for (String t : new String[] {"3/3/3", "3/4/3", "3/5/3", "3/3/4", "3/4/4", "3/5/4"}) {
            assertTrue(t, services.getRequestCount(TILES + "normal.day/" + t + "/128/png8") > 0);
        }
    }

    @Test
    public void keysGivenToTheCanvasMoveAndZoomTheMap() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        map.setZoomLevel(3, 0, 0);
        awaitEdges(map, 87, 88);

        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));     // 32 pixels north
        // Moving 32 pixels north shifts the horizontal tile edge from 87/88 down to 119/120.
        awaitEdges(map, false, 119, 120);
        assertTrue(map.getCenter().getLatitude() > 11);
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));  // 32 pixels east
        awaitEdges(map, 55, 56);
        // 32 pixels at zoom 3 are 32 * 360 / 1024 = 11.25 degrees, which moves the vertical edge
        // from 88 to 56.
        assertEquals(11.25, map.getCenter().getLongitude(), 1e-9);
        // A repeated key moves the map like a press, bringing the edge back to 87/88 before the
        // next RIGHT restores 11.25.
        canvas.keyRepeated(canvas.getKeyCode(Canvas.LEFT));
        awaitEdges(map, 87, 88);
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));

        double lat = map.getCenter().getLatitude();
        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(4, map.getZoomLevel());
        // At zoom 4 the world is 2048 pixels; longitude 11.25 is at 1088, 64 pixels into column 8,
        // so edges fall at 23/24 and 151/152.
        awaitEdges(map, 23, 24, 151, 152);
        canvas.keyPressed(Canvas.KEY_POUND);
        // Zooming back out keeps the centre that was there before zooming in.
        assertView(map, 3, lat, 11.25);
        awaitEdges(map, 55, 56);
    }

    @Test
    public void pointerDragAndZoomButtonsMoveTheMap() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        map.setZoomLevel(3, 0, 0);
        awaitEdges(map, 87, 88);

        // The map follows the pointer: 30 pixels right shows 30 pixels more of the west.
        canvas.pointerPressed(100, 100);
        canvas.pointerDragged(120, 100);
        canvas.pointerReleased(130, 100);
        // Press at x 100 and release at x 130 give a 30-pixel drag right, so the edge moves from
        // 88 to 118 and the centre moves 30 pixels west.
        awaitEdges(map, 117, 118);
        assertView(map, 3, 0, -30 * 360.0 / 1024);

        // Per TouchOverlayComponent the '+' square spans x and y 4..27, and the '-' square spans x
        // 4..27, y 32..55; (10, 10) and (10, 40) fall inside them.
        canvas.pointerPressed(10, 10);                       // '+'
        assertEquals(4, map.getZoomLevel());
        // Centre longitude -10.546875 is at world x 964 at zoom 4; column 7 starts at 896, 68
        // pixels left of the centre, so at screen x 20, and column 8 starts at 148.
        awaitEdges(map, 19, 20, 147, 148);
        canvas.pointerPressed(10, 40);                       // '-'
        assertView(map, 3, 0, -30 * 360.0 / 1024);
        awaitEdges(map, 117, 118);
    }

    @Test
    public void apiMovesTheMapAndConvertsPositions() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        map.setZoomLevel(3, 0, 0);
        awaitEdges(map, 87, 88);

        Point p = map.geoToPixel(new GeoCoordinate(0, 45, 0));
        // At zoom 3 longitude 45 is at world x 640, 128 pixels east of the centre at 512, so
        // screen x 88 + 128 = 216; the equator stays at y 88.
        assertEquals(216, p.getX());
        assertEquals(88, p.getY());
        GeoCoordinate g = map.pixelToGeo(new Point(216, 88));
        assertEquals(45, g.getLongitude(), 1e-9);
        assertEquals(0, g.getLatitude(), 0.5);

        map.pan(new Point(88, 88), new Point(120, 88));      // the view moves to the point
        // Moving the point at x 88 to x 120 is 32 pixels, or 11.25 degrees east, so the edge moves
        // from 88 to 56.
        awaitEdges(map, 55, 56);
        assertView(map, 3, 0, 11.25);

        map.setZoomLevel(4, 120, 88);                        // the point becomes the centre
        // Screen x 120 lies at longitude 22.5; at zoom 4 that is world x 1152, the left edge of
        // column 9, so the new centre puts an edge at 87/88.
        assertView(map, 4, 0, 22.5);
        awaitEdges(map, 87, 88);
    }

    @Test
    public void zoomToFitsTheBoxAndSetStateRestoresTheView() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        GeoCoordinate nw = new GeoCoordinate(1, -1, 0), se = new GeoCoordinate(-1, 1, 0);
        map.setCenter(new GeoCoordinate(0, 40, 0));
        // At zoom 7 the world is 16384 pixels and 2 degrees span 91 pixels; zoom 8 would span 182,
        // more than the 176-pixel view.
        map.zoomTo(new GeoBoundingBox(nw, se), false);       // 2 degrees: 91 pixels at zoom 7
        assertView(map, 7, 0, 0);
        for (GeoCoordinate c : new GeoCoordinate[] {nw, se}) {
            Point q = map.geoToPixel(c);
            assertTrue(q.getX() >= 0 && q.getX() < 176 && q.getY() >= 0 && q.getY() < 176);
        }
        map.setCenter(new GeoCoordinate(0, 2, 0));
        // With true the centre stays at longitude 2, so the box must fit from 3 degrees west to 3
        // east: 6 degrees span 136 pixels at zoom 6 but 273 at zoom 7.
        map.zoomTo(new GeoBoundingBox(nw, se), true);        // 3 degrees each side: zoom 6
        assertView(map, 6, 0, 2);

        map.setCenter(new GeoCoordinate(0, 22.5, 0));
        map.setZoomLevel(3, 0, 0);
        awaitEdges(map, 23, 24, 151, 152);
        MapDisplayState saved = map.getState();
        map.setCenter(new GeoCoordinate(50, -100, 0));
        map.setZoomLevel(5, 0, 0);
        assertEquals(5, map.getZoomLevel());
        // The saved state restores both zoom and centre, and the tiles redraw at the old edges.
        map.setState(saved);
        assertView(map, 3, 0, 22.5);
        awaitEdges(map, 23, 24, 151, 152);
    }

    @Test
    public void baseMapSwitchFetchesTheOtherScheme() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        List<String> names = new ArrayList<>();
        MapProvider satellite = null;
        for (MapProvider p : map.getAvailableBaseMap()) {
            names.add(p.getName());
            satellite = "satellite.day".equals(p.getName()) ? p : satellite;
        }
        // The base maps come in this order; normal.day is selected on a fresh canvas.
        assertEquals(Arrays.asList("normal.day", "satellite.day", "terrain.day", "normal.night"), names);
        assertEquals("normal.day", map.getBaseMap().getName());

        int before = services.getRequestCount(TILES + "satellite.day/0/0/0/128/png8");
        map.setBaseMapType(satellite);
        assertSame(satellite, map.getBaseMap());
        assertTrue(Emulator.waitFor(() -> Emulator.rgb(shot(map), 88, 88) == SATELLITE));
        // Exactly one new request for the satellite root tile shows that the switch fetched it
        // once.
        assertEquals(before + 1, services.getRequestCount(TILES + "satellite.day/0/0/0/128/png8"));
    }

    @Test
    public void trafficOverlayIsBlendedOverTheBaseTileAndRemoved() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        // The first available overlay is the built-in traffic provider.
        MapProvider traffic = map.getAvailableMapOverlays()[0];
        assertEquals("traffic", traffic.getName());
        int before = services.getRequestCount(TRAFFIC);

        map.addMapOverlay(traffic);
        assertSame(traffic, map.getAllMapOverlays()[0]);
        assertTrue(Emulator.waitFor(() -> count(shot(map), SLOW) > 0));
        assertEquals(NORMAL, Emulator.rgb(shot(map), 124, 44));   // clear part of the traffic tile
        // At zoom 0 one tile covers the world, so the traffic path is requested exactly once more.
        assertEquals(before + 1, services.getRequestCount(TRAFFIC));

        map.removeMapOverlay(traffic);
        assertTrue(Emulator.waitFor(() -> count(shot(map), SLOW) == 0
                && Emulator.rgb(shot(map), 88, 88) == NORMAL));
        // Removing traffic leaves one overlay, which stays in the list after the removal.
        assertEquals(1, map.getAllMapOverlays().length);          // the map objects layer only
    }

    @Test
    public void appOverlayIsAskedForEachShownTileAndBlended() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        map.setZoomLevel(1, 0, 0);
        // At zoom 1 the world is 256 pixels, centred at 128, so the view covers world x and y
        // 40..215: columns 0 and 1, rows 0 and 1.
        awaitEdges(map, 87, 88);
        AppOverlay app = new AppOverlay(TRAFFIC);
        map.addMapOverlay(app);
        // Tiles 128 pixels: the slow (orange) stroke runs down at x 30..33 of each tile.
        assertTrue(Emulator.waitFor(() -> Emulator.rgb(shot(map), 120, 10) == SLOW
                && Emulator.rgb(shot(map), 120, 130) == SLOW));
        assertEquals(new HashSet<>(Arrays.asList("1/0/0", "1/1/0", "1/0/1", "1/1/1")), app.asked);
        // Screen x 100 is pixel 12 of column 1, off the stroke, so the base map shows through.
        assertEquals(NORMAL, Emulator.rgb(shot(map), 100, 150));
    }

    /** A component that paints a blue square and takes every event. */
    private static final class Probe implements MapComponent, EventListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        MapDisplay attached;

        public String getId() { return "probe"; }
        public String getVersion() { return "1"; }
        public void attach(MapDisplay map) { attached = map; }
        public void detach(MapDisplay map) { attached = null; }
        public void paint(Graphics g) { g.setColor(0x0000FF); g.fillRect(140, 140, 20, 20); }
        public void mapUpdated(boolean zooming) { }
        public EventListener getEventListener() { return this; }
        /**
         * events.add returns true, so the probe reports each press and key as handled.
         */
        public boolean pointerPressed(int x, int y) { return events.add("press " + x + "," + y); }
        public boolean pointerDragged(int x, int y) { return true; }
        public boolean pointerReleased(int x, int y) { return true; }
        public boolean keyPressed(int key, int action) { return events.add("key " + action); }
        public boolean keyReleased(int key, int action) { return true; }
        public boolean keyRepeated(int key, int action, int n) { return true; }
    }

    private static int paintedAt(MapCanvas canvas, int x, int y) {
        Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Painting the whole canvas draws the components too, which shot() of the display alone is
        // not relied on for.
        canvas.paint(img.getGraphics());
        return Emulator.rgb(img, x, y);
    }

    @Test
    public void componentAddedIsPaintedAndGetsEventsRemovedIsNot() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        List<String> ids = new ArrayList<>();
        for (MapComponent c : map.getAllMapComponents()) {
            ids.add(c.getId());
        }
        assertEquals(Arrays.asList("TouchOverlay", "CanvasTouch", "DownloadIndicator", "DefaultCursor",
                "BaseOverlay"), ids);
        // (6, 6) is inside the white fill of the '+' square, clear of its 1-pixel frame at x 4 and
        // of its bars, which start at x 10.
        assertEquals(0xFFFFFF, paintedAt(canvas, 6, 6));            // the '+' button

        Probe probe = new Probe();
        map.addMapComponent(probe);
        assertSame(map, probe.attached);
        assertSame(probe, map.getMapComponent("probe"));
        // A newly added component comes first in the list and is asked for events first.
        assertSame(probe, map.getAllMapComponents()[0]);
        assertEquals(0x0000FF, paintedAt(canvas, 150, 150));
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.pointerPressed(10, 10);
        assertEquals(Arrays.asList("key " + Canvas.RIGHT, "press 10,10"), probe.events);
        // The probe took both events, so neither the RIGHT key nor the press on '+' changed the
        // view.
        assertView(map, 0, 0, 0);                                   // taken by the probe first

        map.removeMapComponent(probe);
        assertNull(probe.attached);
        assertNull(map.getMapComponent("probe"));
        assertEquals(NORMAL, paintedAt(canvas, 150, 150));
        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(2, probe.events.size());
        // After removal the probe records nothing more, and '*' reaches the map, zooming from 0 to
        // 1.
        assertEquals(1, map.getZoomLevel());
    }

    @Test
    public void zoomStaysInRangeAndBadProvidersAreRefused() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        map.setZoomLevel(-1, 0, 0);
        // Out-of-range levels are ignored rather than clamped: -1 and 19 both leave zoom 0.
        assertEquals(0, map.getZoomLevel());
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(0, map.getZoomLevel());
        map.setZoomLevel(19, 0, 0);
        assertEquals(0, map.getZoomLevel());
        GeoCoordinate c = new GeoCoordinate(10, 10, 0);
        // A box with no size fits at any zoom, so zoomTo picks the highest, 18, and '+' cannot go
        // beyond it.
        map.zoomTo(new GeoBoundingBox(c, c), false);                // a point: the highest zoom
        assertEquals(18, map.getZoomLevel());
        canvas.pointerPressed(10, 10);
        assertEquals(18, map.getZoomLevel());
        map.zoomTo(new GeoBoundingBox(new GeoCoordinate(80, -170, 0), new GeoCoordinate(-80, 170, 0)), false);
        assertEquals(0, map.getZoomLevel());

        AppOverlay other = new AppOverlay(TILES);
        refused(() -> map.setBaseMapType(other));                   // not one of getAvailableBaseMap
        refused(() -> map.removeMapOverlay(other));                 // never added
        map.addMapOverlay(map.getAvailableMapOverlays()[0]);
        // The traffic overlay is already shown, so adding it again is refused.
        refused(() -> map.addMapOverlay(map.getAvailableMapOverlays()[0]));
    }

    private static void refused(Runnable call) {
        try {
            call.run();
            // fail throws an AssertionError, which the catch does not take, so a call that is
            // accepted fails the test.
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tileServerErrorIsReportedToTheListener() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        List<Object[]> errors = Collections.synchronizedList(new ArrayList<>());
        map.setMapListener(new MapListener() {
            public void mapContentUpdated() {
            }

            public void mapUpdateError(String message, Throwable cause, boolean critical) {
                errors.add(new Object[] {message, cause, critical});
            }
        });
        map.addMapOverlay(new AppOverlay("/no/such/service"));     // the stand-in answers 404
        assertTrue(Emulator.waitFor(() -> !errors.isEmpty()));
        Object[] e = errors.get(0);
        assertEquals("Provider error", e[0]);
        assertTrue(e[1] instanceof IOException);
        // A failed overlay tile is reported as not critical.
        assertEquals(Boolean.FALSE, e[2]);
        assertEquals(NORMAL, Emulator.rgb(shot(map), 88, 88));     // the base map stays shown
    }

    @Test
    public void boxAcrossTheAntimeridianKeepsItsHeight() {
        GeoBoundingBox box = new GeoBoundingBox(new GeoCoordinate(10, 170, 0), new GeoCoordinate(-10, -170, 0));
        // The box spans from 170 east across the antimeridian to -170, so its width is 20 degrees,
        // not 340.
        assertEquals(20, box.getWidth(), 1e-9);
        assertEquals(20, box.getHeight(), 1e-9);
    }

    @Test
    public void copyrightLabelsTooWideForTheViewEachGetALine() throws Exception {
        MapDisplay map = canvas().getMapDisplay();
        map.setCenter(new GeoCoordinate(50, 10, 0));
        map.setZoomLevel(6, 0, 0);               // "(c) Stand-in Map Data, Stand-in Roads Europe"
        int[] px = pixels(Emulator.render(map, 60, 176));
        int top = 176;                            // the top row of the logo and the labels' shadow
        for (int i = 0; i < px.length; i++) {
            // i / 60 is the row of pixel i; top ends as the highest row holding 0x124191, or stays
            // 176 if none does, which then fails the check.
            top = (px[i] & 0xFFFFFF) == 0x124191 ? Math.min(top, i / 60) : top;
        }
        int line = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        assertTrue(top + " " + line, top < 176 - 2 * line);  // two lines of labels below the logo
    }

    @Test
    public void imageMarkerWiderThanATileIsDrawnOnEachTile() throws Exception {
        MapCanvas canvas = canvas();
        MapDisplay map = canvas.getMapDisplay();
        map.setZoomLevel(4, 0, 0);
        int[] argb = new int[400 * 400];
        // Alpha 0xFF makes the image opaque, so its pixels read back as 0x2040C0 once masked.
        Arrays.fill(argb, 0xFF2040C0);
        MapMarker image = canvas.getMapFactory().createMapMarker(map.getCenter(),
                Image.createRGBImage(argb, 400, 400, true));
        image.setAnchor(new Point(200, 200));     // over the whole view, 3 tiles wide and high
        map.addMapObject(image);
        assertTrue(Emulator.waitFor(() -> Emulator.rgb(shot(map), 88, 88) == 0x2040C0
                && Emulator.rgb(shot(map), 170, 170) == 0x2040C0));
    }
}
