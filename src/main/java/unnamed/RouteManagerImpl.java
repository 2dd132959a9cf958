/*
 * Computes routes by asking the routing service for each leg between consecutive waypoints. Every
 * leg is encoded with RouteRequestEncoder, fetched through MapDataReader and decoded from hex by
 * RouteDecoder. The legs are then chained into one Route per routing mode. calculateRoute stores
 * the request in fields, which calculateRoutes reads either on a new thread or on the caller's
 * thread. The waypoints field doubles as a busy marker that is cleared when the calculation ends.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.routing.Route;
import com.nokia.maps.routing.RouteListener;
import com.nokia.maps.routing.RouteManager;
import com.nokia.maps.routing.RouteManeuver;
import com.nokia.maps.routing.RouteSegment;
import com.nokia.maps.routing.RoutingMode;
import com.nokia.maps.routing.Waypoint;
import com.nokia.maps.routing.WaypointParameterList;

import java.io.IOException;
import java.util.Vector;

/**
 * {@link RouteManager} implementation that requests each leg between two
 * consecutive waypoints from the routing service and merges the legs into
 * a single route per routing mode.
 */
public final class RouteManagerImpl extends RouteManager implements Runnable
{
    /**
     * Holds the results of the last successful calculation and starts empty, so getRoutes never
     * returns null.
     */
    private Route[] routes = new Route[0];
    private RouteListener listener;
    private RoutingMode[] modes;
    /**
     * Non-null only while a calculation is pending or running.
     */
    private WaypointParameterList waypoints;

    /**
     * Creates a new instance of the route manager.
     */
    public RouteManagerImpl()
    {
    }

    public final void calculateRoute(WaypointParameterList waypointList, RoutingMode[] routingModes)
    {
        if (waypointList == null)
        {
            throw new IllegalArgumentException("waypoints is null");
        }

        if (waypointList.getWaypointCoordinates().length < 2)
        {
            throw new IllegalArgumentException("too few waypoints");
        }

        if (routingModes == null || routingModes.length <= 0)
        {
            throw new IllegalArgumentException("invalid mode");
        }

        // A second request is refused while one is still running; calculateRoutes resets the field
        // in its finally block.
        if (waypoints != null)
        {
            throw new IllegalStateException();
        }

        modes = routingModes;
        waypoints = waypointList;

        // With a listener the work runs on its own thread and the outcome is reported through
        // callbacks. Without one it runs synchronously, and a ServiceError reaches the caller
        // directly.
        if (listener != null)
        {
            new Thread(this).start();
        }
        else
        {
            calculateRoutes();
        }
    }

    public final void clearRoute()
    {
        routes = new Route[0];

        // The listener is notified even if there were no routes to clear.
        if (listener != null)
        {
            listener.routeResponseCleared(this);
        }
    }

    public final Route[] getRoutes()
    {
        return routes;
    }

    public final void setListener(RouteListener newListener)
    {
        listener = newListener;
    }

    public final void run()
    {
        try
        {
            calculateRoutes();

            if (listener != null)
            {
                listener.calculateRouteRequestFinished(this);
            }
        }
        catch (Throwable t)
        {
            // Any failure, including a ServiceError from calculateRoutes, is handed to the
            // listener instead of ending the thread with an exception.
            listener.routeRequestError(this, t);
        }
    }

    /**
     * Makes one service request per leg and per mode. Three waypoints and two modes make four
     * requests.
     */
    private void calculateRoutes()
    {
        final Vector newRoutes = new Vector();

        try
        {
            for (int r = 0; r < modes.length; ++r)
            {
                final GeoCoordinate[] tempWaypoints = waypoints.getWaypointCoordinates();
                // Index w + 1 is written at the end of leg w and then again at the start of leg w
                // + 1. For inner waypoints, the start of the later leg's shape is therefore the
                // value kept.
                final Waypoint[] snappedWaypoints = new Waypoint[tempWaypoints.length];
                Route newRoute = null;

                for (int w = 0; w < tempWaypoints.length - 1; ++w)
                {
                    // A fresh encoder is built for every leg, so no parameters carry over between
                    // legs or modes.
                    RouteRequestEncoder encoder = new RouteRequestEncoder(
                        ServiceUrls.forCurrentRegion().getRoutingUrl(), ApplicationContext.getInstance());

                    // Start and end coordinates of this leg
                    encoder.tlvWriter.writeCoordinate((byte) 31, tempWaypoints[w]);
                    encoder.tlvWriter.writeCoordinate((byte) 32, tempWaypoints[w + 1]);
                    // The encoded text, tagged start and end coordinates plus the mode, becomes
                    // the request URL passed to open.
                    encoder.encodeRoutingMode(modes[r]);

                    MapDataReader connection = new MapDataReader();

                    try
                    {
                        connection.open(encoder.toString());

                        RouteDecoder decoder = new RouteDecoder();

                        Route tempRoute = decoder.decode(
                            new HexStreamReader(connection.openInputStream()),
                            tempWaypoints[w],
                            tempWaypoints[w + 1]);

                        // A null decode result ends the whole calculation. Routes from earlier
                        // modes are not kept, because routes is only replaced at the end.
                        if (tempRoute == null)
                        {
                            throw new ServiceError("Route calculation failed", 1);
                        }

                        final GeoCoordinate[] routeGeo = tempRoute.getShape();
                        snappedWaypoints[w] = new Waypoint();
                        // The mapped position is the first point of the returned shape and the
                        // original position is the requested coordinate, so callers can see how
                        // far the service moved each point.
                        snappedWaypoints[w].setMappedPosition(routeGeo[0]);
                        snappedWaypoints[w].setOriginalPosition(tempWaypoints[w]);

                        snappedWaypoints[w + 1] = new Waypoint();
                        snappedWaypoints[w + 1].setMappedPosition(routeGeo[routeGeo.length - 1]);
                        snappedWaypoints[w + 1].setOriginalPosition(tempWaypoints[w + 1]);

                        // Add new route as a segment to the complete route.
                        newRoute = mergeRoutes(newRoute, tempRoute);
                    }
                    finally
                    {
                        // The connection is closed whether decoding succeeds or throws.
                        connection.close();
                    }
                }

                newRoute.setWaypoints(snappedWaypoints);
                newRoutes.addElement(newRoute);

                // Fixed placeholder route id.
                newRoute.setRouteId("RouteId");
                newRoute.setMode(modes[r]);
                newRoute.setBoundingBox(boundingBoxOf(newRoute.getShape()));
            }
        }
        catch (IOException ex)
        {
            // I/O failures become a ServiceError with code 1. Other runtime errors pass through
            // unchanged.
            throw new ServiceError(ex.toString(), 1);
        }
        finally
        {
            // Cleared on success and on failure alike, so a new calculateRoute call is allowed
            // afterwards.
            waypoints = null;
        }

        // Reached only when every mode succeeded; any exception leaves the earlier routes in
        // place.
        routes = new Route[newRoutes.size()];
        newRoutes.copyInto(routes);
    }

    /**
     * Scans the shape for its extreme latitudes and longitudes, starting from the first point, so
     * the array must hold at least one coordinate. Points (10, 20), (12, 18) and (9, 25) give
     * north 12, south 9, west 18 and east 25. A value above north cannot also be below south, so
     * else-if misses no case.
     */
    private static GeoBoundingBox boundingBoxOf(GeoCoordinate[] coords)
    {
        double north = coords[0].getLatitude();
        double south = coords[0].getLatitude();
        double east = coords[0].getLongitude();
        double west = coords[0].getLongitude();

        for (int i = 1; i < coords.length; ++i)
        {
            double lat = coords[i].getLatitude();
            double lng = coords[i].getLongitude();

            if (lat > north)
            {
                north = lat;
            }
            else if (lat < south)
            {
                south = lat;
            }

            if (lng > east)
            {
                east = lng;
            }
            else if (lng < west)
            {
                west = lng;
            }
        }

        final GeoCoordinate northWest = new GeoCoordinate(north, west, 0);
        final GeoCoordinate southEast = new GeoCoordinate(south, east, 0);
        return new GeoBoundingBox(northWest, southEast);
    }

    /**
     * Joins two routes whose shapes share a point: the last point of route1 is the first point of
     * route2. Shapes of 5 and 4 points give 8 points. The maneuver chain, segment chain and
     * summary of route1 are reused and changed in place rather than copied.
     */
    private static Route mergeRoutes(Route route1, Route route2)
    {
        if (route1 == null)
        {
            return route2;
        }

        // Merge shapes.
        // Allocate combined shape array.
        GeoCoordinate[] shape = new GeoCoordinate[ route2.getShape().length + route1.getShape().length - 1];
        GeoCoordinate[] partShape = route1.getShape();
        int i = 0;

        for (i = 0; i < partShape.length; ++i)
        {
            shape[i] = partShape[i];
        }

        // Copy second route shape coordinates
        int offset = partShape.length - 1;
        partShape = route2.getShape();

        for (i = 1; i < partShape.length; ++i)
        {
            shape[offset + i] = partShape[i];
        }

        // Create new route object which contains the merged route information.
        Route merged = new Route();
        merged.setShape(shape);

        // Merge maneuvers.
        // Add all maneuvers from the first part.
        merged.setFirstManeuver(route1.getFirstManeuver());
        RouteManeuver lastManeuver = merged.getFirstManeuver();

        // Find the key-point of the merged route - the end of first route
        // part/start of second route part.
        while (lastManeuver.getNextManeuver() != null)
        {
            lastManeuver = lastManeuver.getNextManeuver();
        }

        // Append the rest of the maneuvers from the second part.
        lastManeuver.setNextManeuver(route2.getFirstManeuver());
        route2.getFirstManeuver().setPreviousManeuver(lastManeuver);

        // Merge segments.
        // Add all segments from the first part.
        merged.setFirstSegment(route1.getFirstSegment());
        RouteSegment routeSegment = merged.getFirstSegment();

        // Find the key-point of the merged route.
        while (routeSegment.getNextSegment() != null)
        {
            routeSegment = routeSegment.getNextSegment();
        }

        // Append the rest of the segments from the second part.
        routeSegment.setNextSegment(route2.getFirstSegment());

        // Merge summaries: route1's summary is reused, with route2's distance added.
        merged.setSummary(route1.getSummary());
        // Distances add up across legs: 1200 and 800 give 2000 on the summary object shared with
        // route1.
        merged.getSummary().setDistance(route1.getSummary().getDistance() + route2.getSummary().getDistance());

        return merged;
    }
}// end RouteManagerImpl
