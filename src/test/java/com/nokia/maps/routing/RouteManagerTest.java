/*
 * Tests route calculation through the RouteManager from getInstance(): each test builds a
 * WaypointParameterList with waypoints(), asks for routes in one or more RoutingModes, then checks
 * shape, summary distance, the maneuver chain and the summed segment travel times against
 * great-circle figures computed here. When no listener is set, the tests read getRoutes() right
 * after calculateRoute returns. When a Recorder is set, they poll its fields with
 * Emulator.waitFor. resetManager runs after every test so that a listener or routes left by one
 * test are not seen by the next.
 */
package com.nokia.maps.routing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * Route calculation through RouteManager.getInstance() against the stand-in routing service,
 * which answers three straight segments per leg with one maneuver each.
 */
public class RouteManagerTest {

    /**
     * LINDEN, FRIEDRICH and MUSEUM are about 1.1 to 1.2 km apart, so their legs are short enough
     * that route ends must land within 5 m of them.
     */
    private static final GeoCoordinate LINDEN = new GeoCoordinate(52.5163, 13.3811, 0);
    private static final GeoCoordinate FRIEDRICH = new GeoCoordinate(52.5076, 13.3904, 0);
    private static final GeoCoordinate MUSEUM = new GeoCoordinate(52.5176, 13.3970, 0);
    /**
     * These points have negative latitude and longitude, so they check that signs survive the
     * round trip through the routing service.
     */
    private static final GeoCoordinate RIO = new GeoCoordinate(-22.9068, -43.1729, 0);
    private static final GeoCoordinate BUENOS_AIRES = new GeoCoordinate(-34.6037, -58.3816, 0);
    private static final GeoCoordinate LISBON = new GeoCoordinate(38.7223, -9.1393, 0);
    private static final GeoCoordinate NEW_YORK = new GeoCoordinate(40.7128, -74.0060, 0);

    /**
     * The manager's routes and listener outlive a test method, so resetManager clears them after
     * each test.
     */
    private final RouteManager manager = RouteManager.getInstance();

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start();
    }

    @After
    public void resetManager() {
        // The listener is removed before clearRoute, so the finished test's Recorder gets no
        // routeResponseCleared call from this cleanup.
        manager.setListener(null);
        manager.clearRoute();
    }

    @Test
    public void routeBetweenTwoPlaces() {
        manager.calculateRoute(waypoints(LINDEN, FRIEDRICH), new RoutingMode[] {car()});

        Route[] routes = manager.getRoutes();
        assertEquals(1, routes.length);
        Route route = routes[0];
        GeoCoordinate[] shape = route.getShape();
        // Each leg comes back as three segments, so a shape with more than two points shows that
        // the inner vertices were kept.
        assertTrue(shape.length > 2);
        assertNear(LINDEN, shape[0], 5);
        assertNear(FRIEDRICH, shape[shape.length - 1], 5);

        // legLength, about 1154 m here, is the reference for both the distance and the travel
        // time: at 50 km/h (13.9 m/s) the route should take about 83 s, give or take 3.
        double legLength = greatCircle(LINDEN, FRIEDRICH);
        assertEquals(legLength, route.getSummary().getDistance(), 2);

        // Three maneuvers and the destination, linked both ways; the gaps add up to the distance.
        List<RouteManeuver> maneuvers = maneuvers(route);
        assertEquals(4, maneuvers.size());
        int sum = 0;
        for (int i = 0; i < maneuvers.size(); i++) {
            RouteManeuver m = maneuvers.get(i);
            assertSame(i == 0 ? null : maneuvers.get(i - 1), m.getPreviousManeuver());
            assertNotNull(m.getPosition());
            sum += m.distanceFromPrevious;
            // Indexes 0 to 2 are the maneuvers that carry street text; index 3 is the arrival,
            // whose text is fixed.
            if (i < 3) {
                String street = m.getInstruction();
                assertTrue(street, street.contains("Unter den Linden") || street.contains("Friedrichstrasse"));
                assertTrue(street, street.contains(". Go for "));
            }
        }
        assertEquals(route.getSummary().getDistance(), sum, 1);
        RouteManeuver destination = maneuvers.get(3);
        assertEquals("You have arrived at your destination.", destination.getInstruction());
        // The arrival's distanceFromStart must equal the whole route length, which ties the
        // running totals to the summary.
        assertEquals(route.getSummary().getDistance(), destination.distanceFromStart, 1);
        assertNear(FRIEDRICH, destination.getPosition(), 5);

        // Car at 50 km/h on the stand-in.
        assertEquals(legLength / (50 / 3.6), travelTime(route), 3);

        Waypoint[] mapped = route.getWaypoints();
        assertEquals(2, mapped.length);
        // The original positions are the very objects passed in, while the mapped positions are
        // the shape's first and last points themselves.
        assertSame(LINDEN, route.getStart().getOriginalPosition());
        assertSame(FRIEDRICH, route.getDestination().getOriginalPosition());
        assertSame(shape[0], route.getStart().getMappedPosition());
        assertSame(shape[shape.length - 1], route.getDestination().getMappedPosition());
        assertTrue(route.getBoundingBox().contains(shape[shape.length / 2]));
    }

    @Test
    public void twoModesGiveTwoRoutesWestOfGreenwich() {
        RoutingMode car = car();
        // An empty options array means no routing options for the walk.
        RoutingMode walk = new RoutingMode(RoutingType.FASTEST, new int[] {TransportMode.PEDESTRIAN},
                new String[0]);
        // One call with two modes gives one route per mode, in the order the modes were given,
        // each holding its own mode object.
        manager.calculateRoute(waypoints(RIO, BUENOS_AIRES), new RoutingMode[] {car, walk});

        Route[] routes = manager.getRoutes();
        assertEquals(2, routes.length);
        assertSame(car, routes[0].getMode());
        assertSame(walk, routes[1].getMode());
        // Rio to Buenos Aires is about 1970 km: about 142,000 s by car at 50 km/h and ten times
        // that on foot at 5 km/h.
        double legLength = greatCircle(RIO, BUENOS_AIRES);
        for (int r = 0; r < 2; r++) {
            GeoCoordinate[] shape = routes[r].getShape();
            assertNear(RIO, shape[0], 50);
            assertNear(BUENOS_AIRES, shape[shape.length - 1], 50);
            // Every vertex must stay inside the box between the two cities (longitude -59 to -43,
            // latitude -35 to -22), so a flipped sign on any point fails.
            for (int i = 0; i < shape.length; i++) {
                assertTrue(shape[i].toString(), shape[i].getLongitude() < -43 && shape[i].getLongitude() > -59);
                assertTrue(shape[i].toString(), shape[i].getLatitude() < -22 && shape[i].getLatitude() > -35);
            }
            assertEquals(legLength, routes[r].getSummary().getDistance(), 2);
        }
        // Each route was asked for with its own transport mode: walking at 5 km/h, driving at 50.
        assertEquals(legLength / (50 / 3.6), travelTime(routes[0]), 3);
        assertEquals(legLength / (5 / 3.6), travelTime(routes[1]), 3);
    }

    @Test
    public void threeWaypointsGiveOneMergedRoute() {
        // Three waypoints make two legs, which come back merged into a single route.
        manager.calculateRoute(waypoints(LINDEN, FRIEDRICH, MUSEUM), new RoutingMode[] {car()});

        Route[] routes = manager.getRoutes();
        assertEquals(1, routes.length);
        Route route = routes[0];
        GeoCoordinate[] shape = route.getShape();
        assertNear(LINDEN, shape[0], 5);
        assertNear(MUSEUM, shape[shape.length - 1], 5);
        // The via point is not a shape end, so the nearest vertex being within 5 m shows that the
        // route passes through it.
        double nearestToVia = Double.MAX_VALUE;
        for (int i = 0; i < shape.length; i++) {
            nearestToVia = Math.min(nearestToVia, shape[i].distanceTo(FRIEDRICH));
        }
        assertEquals(0, nearestToVia, 5);

        // The summary adds both legs, about 1154 m plus about 1200 m, within 3 m.
        assertEquals(greatCircle(LINDEN, FRIEDRICH) + greatCircle(FRIEDRICH, MUSEUM),
                route.getSummary().getDistance(), 3);
        Waypoint[] mapped = route.getWaypoints();
        assertEquals(3, mapped.length);
        assertSame(FRIEDRICH, mapped[1].getOriginalPosition());
        assertNear(FRIEDRICH, mapped[1].getMappedPosition(), 5);
        assertNear(MUSEUM, route.getDestination().getMappedPosition(), 5);

        // Both legs' maneuvers (three and an arrival each) in one chain, linked both ways.
        List<RouteManeuver> maneuvers = maneuvers(route);
        // Two legs of three maneuvers plus an arrival each give 8, so the first leg's arrival
        // stays inside the merged chain.
        assertEquals(8, maneuvers.size());
        for (int i = 1; i < maneuvers.size(); i++) {
            assertSame(maneuvers.get(i - 1), maneuvers.get(i).getPreviousManeuver());
        }
        assertNear(MUSEUM, maneuvers.get(7).getPosition(), 5);
        int segments = 0;
        for (RouteSegment s = route.getFirstSegment(); s != null; s = s.getNextSegment()) {
            segments++;
        }
        // Two legs of three segments each give 6 segments in the linked list.
        assertEquals(6, segments);
    }

    @Test
    public void optionAndFlagTextBuiltAtRuntimeIsAccepted() {
        // Equal text, but not the constants' own String objects, as when read from settings.
        RoutingMode mode = new RoutingMode(RoutingType.FASTEST, new int[] {TransportMode.CAR},
                new String[] {new String(RoutingOptions.AVOID_MOTORWAY)});
        // At 30 km/h (8.33 m/s), the 1154 m leg should take about 138 s, so the copied option text
        // must have been recognised.
        manager.calculateRoute(waypoints(LINDEN, FRIEDRICH), new RoutingMode[] {mode});
        // The stand-in drives at 30 km/h when motorways are avoided.
        assertEquals(greatCircle(LINDEN, FRIEDRICH) / (30 / 3.6), travelTime(manager.getRoutes()[0]), 3);

        RouteSummary summary = new RouteSummary();
        // A copy of TUNNEL is matched by its content; "bogus" matches no flag and comes back as
        // RouteLinkFlag.UNKNOWN.
        summary.setLinkFlags(new String[] {new String(RouteLinkFlag.TUNNEL), "bogus"});
        assertArrayEquals(new String[] {RouteLinkFlag.TUNNEL, RouteLinkFlag.UNKNOWN}, summary.getLinkFlags());
    }

    @Test
    public void listenerGetsResultErrorAndClear() throws Exception {
        Recorder recorder = new Recorder();
        // With a listener set, results arrive through callbacks, so every check below waits on the
        // recorder first.
        manager.setListener(recorder);

        manager.calculateRoute(waypoints(LINDEN, FRIEDRICH), new RoutingMode[] {car()});
        assertTrue(Emulator.waitFor(() -> recorder.finished == 1));
        assertEquals(1, manager.getRoutes().length);
        Route first = manager.getRoutes()[0];

        // Lisbon to New York is too long for the stand-in: HTTP 404. The earlier routes stay.
        manager.calculateRoute(waypoints(LISBON, NEW_YORK), new RoutingMode[] {car()});
        // The failure reaches routeRequestError instead of being thrown; finished stays 1 and the
        // earlier Route object is still returned.
        assertTrue(Emulator.waitFor(() -> recorder.error != null));
        assertTrue(recorder.error instanceof ServiceError);
        assertEquals(ServiceError.SERVICE_NOT_AVAILABLE, ((ServiceError) recorder.error).getType());
        assertTrue(recorder.error.getMessage(), recorder.error.getMessage().contains("404"));
        assertEquals(1, recorder.finished);
        assertSame(first, manager.getRoutes()[0]);

        manager.clearRoute();
        // cleared is checked without waiting, so the listener must have been told by the time
        // clearRoute returns.
        assertEquals(1, recorder.cleared);
        assertEquals(0, manager.getRoutes().length);
        assertFalse(recorder.wrongManager);
    }

    @Test
    public void invalidCallsFail() throws Exception {
        RoutingMode[] modes = {car()};
        // Each of these three bad inputs must be rejected with IllegalArgumentException.
        try {
            manager.calculateRoute(null, modes);
            fail("null waypoints");
        } catch (IllegalArgumentException expected) {
        }
        try {
            manager.calculateRoute(waypoints(LINDEN, FRIEDRICH), null);
            fail("null modes");
        } catch (IllegalArgumentException expected) {
        }
        try {
            manager.calculateRoute(waypoints(LINDEN, FRIEDRICH), new RoutingMode[0]);
            fail("no mode");
        } catch (IllegalArgumentException expected) {
        }

        // Without a listener the HTTP error is thrown to the caller, and the next calculation runs.
        try {
            manager.calculateRoute(waypoints(LISBON, NEW_YORK), modes);
            fail("HTTP 404");
        } catch (ServiceError expected) {
            assertEquals(ServiceError.SERVICE_NOT_AVAILABLE, expected.getType());
        }
        // The failed request adds no routes, and resetManager has already cleared any earlier
        // ones, so the list is empty.
        assertEquals(0, manager.getRoutes().length);

        // A second calculation while one runs on the listener's thread.
        Recorder recorder = new Recorder();
        manager.setListener(recorder);
        manager.calculateRoute(waypoints(LINDEN, FRIEDRICH), modes);
        try {
            // This call comes while the first request is still running and is refused; the first
            // request then finishes without error, ending at FRIEDRICH, not MUSEUM.
            manager.calculateRoute(waypoints(LINDEN, MUSEUM), modes);
            fail("second calculation");
        } catch (IllegalStateException expected) {
        }
        assertTrue(Emulator.waitFor(() -> recorder.finished == 1));
        assertNull(recorder.error);
        assertNear(FRIEDRICH, manager.getRoutes()[0].getDestination().getMappedPosition(), 5);
    }

    /**
     * Collects listener callbacks. The fields are volatile because the callbacks come on another
     * thread and the test thread reads them inside waitFor.
     */
    private final class Recorder implements RouteListener {
        volatile int finished;
        volatile int cleared;
        volatile Throwable error;
        volatile boolean wrongManager;

        public void calculateRouteRequestFinished(RouteManager routeManager) {
            // The |= keeps any single call that named a different manager on record, even if later
            // calls name the right one.
            wrongManager |= routeManager != manager;
            finished++;
        }

        public void routeRequestError(RouteManager routeManager, Throwable throwable) {
            wrongManager |= routeManager != manager;
            error = throwable;
        }

        public void routeResponseCleared(RouteManager routeManager) {
            wrongManager |= routeManager != manager;
            cleared++;
        }
    }

    /**
     * Each call makes a new mode object, so assertSame on getMode() tells the routes of two modes
     * apart.
     */
    private static RoutingMode car() {
        return new RoutingMode(RoutingType.FASTEST, new int[] {TransportMode.CAR}, new String[0]);
    }

    /**
     * The order of the points sets the start, any via points and the destination.
     */
    private static WaypointParameterList waypoints(GeoCoordinate... points) {
        WaypointParameterList list = new WaypointParameterList();
        for (GeoCoordinate p : points) {
            list.addCoordinate(p);
        }
        return list;
    }

    private static List<RouteManeuver> maneuvers(Route route) {
        List<RouteManeuver> list = new ArrayList<>();
        // The limit of 100 stops the walk if the next links ever form a cycle; the real chains
        // here have at most 8 maneuvers.
        for (RouteManeuver m = route.getFirstManeuver(); m != null && list.size() < 100; m = m.getNextManeuver()) {
            list.add(m);
        }
        return list;
    }

    /**
     * The segment times add up to the whole route's time, which the tests compare with metres
     * divided by metres per second.
     */
    private static long travelTime(Route route) {
        long time = 0;
        for (RouteSegment s = route.getFirstSegment(); s != null; s = s.getNextSegment()) {
            time += s.getTravelTime();
        }
        return time;
    }

    private static void assertNear(GeoCoordinate expected, GeoCoordinate actual, double metres) {
        // distanceTo is in metres, and the message shows both points when the check fails.
        assertTrue(actual + " not within " + metres + " m of " + expected, actual.distanceTo(expected) <= metres);
    }

    /** Great-circle distance on the stand-in's sphere. */
    private static double greatCircle(GeoCoordinate a, GeoCoordinate b) {
        // Haversine on a sphere of radius 6,371,000 m; for LINDEN to FRIEDRICH it gives about 1154
        // m.
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }
}
