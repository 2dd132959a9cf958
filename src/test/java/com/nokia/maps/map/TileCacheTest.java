package com.nokia.maps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.maps.common.GeoCoordinate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

import unnamed.MapRequest;
import unnamed.RequestCallback;
import unnamed.TileDispatcher;
import unnamed.TileUrlProvider;

import stubs.MapServices;
import testsupport.Emulator;

/**
 * The file tile cache of MapDisplay (setCache .. getCurrentFreePercentage) on MicroEmulator's
 * JSR-75 file system, rooted in a temporary folder whose subfolder "c" is the one file system root.
 */
public class TileCacheTest {

    private static final String VERSION = "microedition.io.file.FileConnection.version";
    private static final String TILES = "/maptiler/v2/maptile/newest/normal.day/";
    private static final GeoCoordinate HELSINKI = new GeoCoordinate(60.17, 24.94, 0);

    private static MapServices services;
    private static Path fsRoot;
    private static String oldVersion;

    @BeforeClass
    public static void setUp() throws IOException {
        services = Emulator.start();
        fsRoot = Files.createTempDirectory("tilecache");
        Files.createDirectories(fsRoot.resolve("c"));
        Map<String, String> config = new HashMap<>();
        // The trailing separator keeps root paths joined as folders.
        config.put("fsRoot", fsRoot + File.separator);
        new FileSystem().registerImplementation(config);
        // MicroEmulator sets this only among a MIDlet's properties (its class loader redirects a
        // MIDlet's System.getProperty there); the library here is loaded as plain JVM classes.
        oldVersion = System.setProperty(VERSION, "1.0");
    }

    @AfterClass
    public static void tearDown() throws IOException {
        // The property is restored to what it was, so the JVM is left as it was found.
        if (oldVersion == null) {
            System.clearProperty(VERSION);
        } else {
            System.setProperty(VERSION, oldVersion);
        }
        try (Stream<Path> s = Files.walk(fsRoot)) {
            // Reverse path order puts children before their folders, so each folder is already
            // empty when it is deleted.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Tiles shown are written and counted; a second display with the same cache shows them from disk. */
    @Test
    public void secondDisplayShowsCachedTilesWithoutServer() throws Exception {
        MapDisplay first = idleCanvasMap();
        // Only zoom 5 requests are counted, so tiles loaded at other zooms do not disturb the
        // comparison.
        int before = tileRequests(5);
        first.setCache("shared", 10, 255);
        first.setCenter(HELSINKI);
        first.setZoomLevel(5, 0, 0);
        Path dir = fsRoot.resolve("c/shared");
        settle(first, dir);
        int written = first.getNumberOfCachedObjects();
        assertTrue("tiles written", written > 0);
        // Every tile fetched at zoom 5 was written exactly once.
        assertEquals(tileRequests(5) - before, written);
        int[] shown = pixels(first);

        MapDisplay second = idleCanvasMap();
        int asked = tileRequests(5);
        second.setCache("file:///c/shared", 10, 255);
        second.setCenter(HELSINKI);
        second.setZoomLevel(5, 0, 0);
        assertTrue("same map from the cache", Emulator.waitFor(
                () -> Arrays.equals(shown, pixels(second))));
        // This wait gives any late request time to show up before the count is checked.
        Thread.sleep(300);
        assertEquals("server asked", asked, tileRequests(5));
        assertEquals(written, tileFiles(dir));
    }

    /** clearCache empties the cache; after disableCache new tiles are shown but not written. */
    @Test
    public void clearEmptiesAndDisableStopsWriting() throws Exception {
        MapDisplay map = idleCanvasMap();
        map.setCache("file:///c/cleared", 10, 255);
        map.setCenter(HELSINKI);
        map.setZoomLevel(6, 0, 0);
        Path dir = fsRoot.resolve("c/cleared");
        settle(map, dir);
        assertTrue(map.getNumberOfCachedObjects() > 0);

        // Clearing takes effect asynchronously, so both the count and the files on disk are waited
        // for.
        map.clearCache();
        assertTrue("cleared", Emulator.waitFor(
                () -> map.getNumberOfCachedObjects() == 0 && tileFiles(dir) == 0));

        map.disableCache();
        int asked = tileRequests(7);
        map.setZoomLevel(7, 0, 0);
        settle(map, dir);
        assertTrue("tiles still fetched", tileRequests(7) > asked);
        assertEquals(0, map.getNumberOfCachedObjects());
        assertEquals(0, tileFiles(dir));
        // After disableCache the messages differ from those of a never-opened cache.
        expectFailure(() -> map.getCurrentFreePercentage(),
                "Cache is not opened therefore percentage not available");
        expectFailure(() -> map.clearCache(), "Cannot purge unopened cache");
    }

    /**
     * The count limit of setCache holds the cache at that many files, resetCache raises it; both take
     * their limits in the documented order (size limit = minimum free percent 10..90, then count).
     */
    @Test
    public void limitsOfSetCacheAndResetCache() throws Exception {
        // 17 x 17 tiles of 128 pixels in view: more than the smallest count limit, 255.
        MapDisplay map = MapFactory.createMapFactory(MapDisplay.MAP_RESOLUTION_128_x_128, 2048, 2048)
                .createMapDisplay();
        idle();
        String path = "file:///c/limited";
        // 95 is outside the range 10..90.
        expectFailure(() -> map.setCache(path, 95, 255), "10 <= percent <= 90");
        // 254 is refused while 255 is accepted.
        expectFailure(() -> map.setCache(path, 10, 254), "number of cache objects >= 256");
        map.setCache(path, 10, 255);
        Path dir = fsRoot.resolve("c/limited");

        File host = dir.toFile();
        // Both sizes are cut to units of 128 bytes before the ratio, e.g. 50 GB free of 200 GB
        // gives 25. The tolerance of 1 covers rounding and space used in between.
        long expected = 100 * (host.getFreeSpace() >> 7) / (host.getTotalSpace() >> 7);
        assertEquals(expected, map.getCurrentFreePercentage(), 1);

        int before = tileRequests(6);
        map.setCenter(HELSINKI);
        map.setZoomLevel(6, 0, 0);
        settle(map, dir);
        // The view needs 17 x 17 = 289 tiles at 2048 / 128 = 16 tiles plus a partial one per side,
        // more than the limit of 255.
        assertTrue(tileRequests(6) - before > 255);
        assertEquals(255, map.getNumberOfCachedObjects());

        // The percent check applies to resetCache too: 5 is below 10.
        expectFailure(() -> map.resetCache(5, 300), "10 <= percent <= 90");
        expectFailure(() -> map.resetCache(50, 100), "number of cache objects >= 256");
        // 300 - 255 = 45 free slots. At zoom 6 a tile column is 360 / 64 = 5.625 degrees wide, so
        // the move below brings 68 new tiles.
        map.resetCache(10, 300);
        // Four tile columns east: 4 x 17 new tiles, more than the 45 the new limit lets in.
        map.setCenter(new GeoCoordinate(60.17, 24.94 + 4 * 360.0 / 64, 0));
        settle(map, dir);
        assertEquals(300, map.getNumberOfCachedObjects());
    }

    /** Every cache call but setCache fails on a display whose cache was never opened. */
    @Test
    public void callsOnUnopenedCacheFail() throws Exception {
        MapDisplay map = idleCanvasMap();
        // Without the version property the file API counts as absent.
        System.clearProperty(VERSION);
        try {
            expectFailure(() -> map.setCache("file:///c/none", 10, 255),
                    "Device does not support JR75 API");
        } finally {
            // The property is restored even on failure, since the other tests need it set.
            System.setProperty(VERSION, "1.0");
        }
        expectFailure(() -> map.clearCache(), "Cannot clearCache on unopened cache");
        expectFailure(() -> map.disableCache(), "Cannot disableCache on unopened cache");
        expectFailure(() -> map.resetCache(10, 255), "Cannot resetConfiguration on unopened cache");
        expectFailure(() -> map.getNumberOfCachedObjects(),
                "Cannot getCurrentNumberOfObjects on unopened cache");
        expectFailure(() -> map.getCurrentFreePercentage(),
                "Cannot getCurrentFreePercentage on unopened cache");
        // The failed setCache must not create the folder.
        assertFalse(fsRoot.resolve("c/none").toFile().exists());
    }

    /** flush() reports each queued request once and keeps one its listener enqueues meanwhile. */
    @Test
    public void flushKeepsRequestEnqueuedByListener() {
        TileUrlProvider layer = new TileUrlProvider("normal.day", 128, "");
        MapRequest a = new MapRequest(layer, 1, 0, 0), b = new MapRequest(layer, 1, 1, 0);
        MapRequest c = new MapRequest(layer, 1, 0, 1);
        Vector<MapRequest> done = new Vector<>();
        // A one-element array lets the listener reach the dispatcher before it is assigned.
        TileDispatcher[] d = new TileDispatcher[1];
        d[0] = new TileDispatcher(new RequestCallback() {
            public void onResponse(MapRequest r, byte[] data) {
            }

            public void onFailure(MapRequest r, Throwable t) {
            }

            public void onComplete(MapRequest r) {
                done.addElement(r);
                // Only the first completion enqueues c, so c goes into the queue while flush is
                // still running.
                if (done.size() == 1) {
                    d[0].enqueue(c);
                }
            }
        }, null, 0);
        d[0].enqueue(a);
        d[0].enqueue(b);
        d[0].flush();
        // Requests are reported newest first, each once, and c is not among them.
        assertEquals(Arrays.asList(b, a), done);
        // c survives the flush and is the next request taken.
        assertSame(c, d[0].poll());
    }

    /** A display made as an application makes it, once its first tiles are in. */
    private static MapDisplay idleCanvasMap() throws InterruptedException {
        MapDisplay map = new MapCanvas(null).getMapDisplay();
        idle();
        return map;
    }

    /** Waits until the stand-in has had no tile request for 300 ms. */
    private static void idle() throws InterruptedException {
        assertTrue("quiet", Emulator.waitFor(() -> {
            // Quiet means the request count is unchanged across one 300 ms pause.
            int before = tileRequests();
            pause();
            return before == tileRequests();
        }));
    }

    /**
     * Waits until tile loading is over and the cache count matches the tile files on disk; up to
     * 30 seconds, as the stand-in serves about 50 tiles a second.
     */
    private static void settle(MapDisplay map, Path dir) throws InterruptedException {
        BooleanSupplier settled = () -> {
            int before = tileRequests();
            int count = map.getNumberOfCachedObjects();
            pause();
            // The count must be stable and equal to the files on disk. A missing folder gives -1,
            // which never matches.
            return before == tileRequests() && count == map.getNumberOfCachedObjects()
                    && count == tileFiles(dir);
        };
        // Three waits in a row stretch the wait to about 30 seconds.
        assertTrue("settled", Emulator.waitFor(settled) || Emulator.waitFor(settled)
                || Emulator.waitFor(settled));
    }

    private static void pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int tileRequests() {
        return services.getRequestCount(TILES);
    }

    private static int tileRequests(int zoom) {
        return services.getRequestCount(TILES + zoom + "/");
    }

    /** Files under the cache folder, its index not counted. */
    private static int tileFiles(Path dir) {
        try (Stream<Path> s = Files.walk(dir)) {
            // The index file "info" sits at the folder's top level and is the only file excluded.
            return (int) s.filter(p -> Files.isRegularFile(p) && !p.equals(dir.resolve("info"))).count();
        } catch (IOException e) {
            // -1 can never equal a cache count, so callers keep waiting.
            return -1;
        }
    }

    private static int[] pixels(MapDisplay map) {
        int w = map.getWidth(), h = map.getHeight();
        Image image = Emulator.render(map, w, h);
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /**
     * This interface lets lambdas that throw checked exceptions be passed to expectFailure.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void expectFailure(Call call, String message) throws Exception {
        try {
            call.run();
            fail("expected: " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
