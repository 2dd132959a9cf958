/*
 * Decodes a route from a stream of tag-length-value records into linked segments and maneuvers.
 * decode loops over the records. Shape-point records gather coordinates. An end-of-frame record
 * closes either a segment built from those points or a maneuver, which mergeSegments makes by
 * merging a range of earlier segments. A separate record calls assembleShape to orient, join and
 * trim segment shapes against the start and end points. After the terminating record,
 * flattenShapes builds the route shape and a destination maneuver is linked after the last one,
 * with text from buildInstruction and getTurnString. All working state lives in locals of decode,
 * so an instance keeps nothing between calls.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.routing.Route;
import com.nokia.maps.routing.RouteManeuver;
import com.nokia.maps.routing.RouteSegment;
import com.nokia.maps.routing.RouteSummary;

import java.io.IOException;
import java.util.Vector;

public final class RouteDecoder {

    /**
     * Decodes a Route from a HexStreamReader 
     * @param reader source of the TLV data
     * @param startPoint start point the first segment's shape is fitted to
     * @param endPoint end point the last segment's shape is fitted to
     * @return the decoded route, or null if it has no segments
     * @throws IOException if reading fails
     */
    public final Route decode(final HexStreamReader reader, GeoCoordinate startPoint, GeoCoordinate endPoint) throws IOException{
        // The route is filled in as maneuvers are built; its first segment and first maneuver stay
        // unset until the first maneuver frame.
        Route route = new Route();

        RouteManeuver routeManeuver;
        final Vector allShapePoints = new Vector();
        // Points of the segment currently being read; they are copied into a new segment and
        // emptied at each segment end-of-frame, so points never carry into the next segment.
        final Vector shapePoints = new Vector();
        Vector routeSegments = new Vector();
        // Inclusive range of indices into routeSegments that the next maneuver covers, set by tags
        // -107 and -106 and reset to -1 once that maneuver is built.
        int currentStartSegmentId = -1;
        int currentEndSegmentId = -1;

        boolean end = false;
        
        int segmentTime = -1;
        // Latest value from tag -112, used as the cumulative distance of the maneuver being built;
        // after the loop the last value read becomes the summary distance and the destination
        // maneuver's distance.
        int distance = 0;
        byte turnType = -1;
        byte direction = -1;
        String streetName = null;
        // These flags choose what the next end-of-frame record (tag -2) builds. A pending segment
        // wins: that frame closes the segment and breaks out, leaving newManeuver set for a later
        // frame.
        boolean addSegment = false;
        boolean newManeuver = false;
        // Segment of the most recently built maneuver, used to link the next maneuver and the
        // destination maneuver after it.
        RouteSegment previousSegment = null;

        // Each record is a tag byte then an unsigned 16-bit length. Every case must consume
        // exactly its payload, because the next pass reads the next tag at once. The only normal
        // exit is tag 0.
        while (!end) {
            final byte tag = reader.readByte();
            final int length = reader.readUnsignedShort();
            switch (tag) {
                case 0: // end of data
                    end = true;
                    break;
                // Tag -1 has nothing to read, so no payload is consumed.
                case -1:
                    break;
                case -122:
                case -115:
                case -109:
                case -108:
                case 1:
                    // Read as a four-byte int and discarded; the length field is not consulted for
                    // these tags.
                    reader.readInt();
                    break;
                case -121:
                case -111:
                case -80:
                case -79:
                case -78:
                case 7:
                case 24:
                    // String payloads are read by their length and dropped.
                    reader.readUtf16String(length);
                    break;
                case -73:
                case 17:
                case 48:
                case 108:
                    reader.skipBytes(length);
                    break;
                case -116:
                    // Fits the shapes of the segments closed so far, so only segments whose frames
                    // came before this record are oriented and trimmed.
                    assembleShape(routeSegments, allShapePoints, startPoint, endPoint);
                    break;
                case -114:
                    reader.readByte();
                    break;
                case -113:
                    turnType = reader.readByte();
                    break;
                case -112:
                    distance = reader.readInt();
                    break;
                case -110:
                    direction = reader.readByte();
                    break;
                case -107:
                    // A maneuver start makes the next end-of-frame that closes no segment build a
                    // maneuver.
                    newManeuver = true;
                    currentStartSegmentId = reader.readInt();
                    break;
                case -106:
                    currentEndSegmentId = reader.readInt();
                    break;
                case -77:
                    segmentTime = reader.readInt();
                    break;
                case -2: // end of frame
                    // A segment takes the points gathered since the previous segment and the
                    // latest segment time, which is -1 when no tag -77 arrived since the last
                    // segment.
                    if (addSegment) {
                        // Create segment
                        final RouteSegment routeSegment = new RouteSegment();
                        routeSegment.setTravelTime(segmentTime);
                        // Get shape array
                        final GeoCoordinate shape[] = new GeoCoordinate[shapePoints.size()];
                        // Vector.copyInto fills the new array, so emptying shapePoints below
                        // leaves this segment's shape intact.
                        shapePoints.copyInto(shape);
                        routeSegment.setShape(shape);
                        routeSegments.addElement(routeSegment);

                        // Reset local segment variables
                        segmentTime = -1;
                        addSegment = false;

                        shapePoints.setSize(0);
                        break;
                    }
                    if (newManeuver) {
                        newManeuver = false;
                        final RouteManeuver maneuver = new RouteManeuver();
                        // Both ids must be valid indices with start not above end by now. The
                        // merged shape needs at least one point, because its first point becomes
                        // the maneuver position.
                        final RouteSegment maneuverSegment = mergeSegments(routeSegments,
                                currentStartSegmentId, currentEndSegmentId);
                        currentStartSegmentId = -1;
                        currentEndSegmentId = -1;
                        maneuver.setPosition(maneuverSegment.getShape()[0]);
                        maneuver.setTime(distance);
                        maneuver.setDirection(direction);
                        // Only the first maneuver sets the route's first segment and first
                        // maneuver, and it gets distanceFromPrevious 0.
                        if (route.getFirstSegment() == null) {
                            route.setFirstSegment(maneuverSegment);
                        }
                        if (route.getFirstManeuver() == null) {
                            route.setFirstManeuver(maneuver);
                            maneuver.distanceFromPrevious = 0;
                            maneuver.distanceFromStart = distance;
                        }
                        // Links this maneuver after the previous one. Example: a previous
                        // distanceFromStart of 1200 and a current distance of 1850 give both
                        // distanceFromPrevious and length 650.
                        if (previousSegment != null) {
                            previousSegment.setNextSegment(maneuverSegment);
                            maneuver.setPreviousManeuver(previousSegment.getManeuver());
                            previousSegment.getManeuver().setNextManeuver(maneuver);
                            maneuver.distanceFromStart = distance;
                            maneuver.distanceFromPrevious = distance - previousSegment.getManeuver().distanceFromStart;
                            maneuver.distanceFromStart = distance;
                            maneuver.length = maneuver.distanceFromStart - previousSegment.getManeuver().distanceFromStart;
                        }
                        // Uses the latest street name and turn type read; neither is reset here,
                        // so they may come from earlier frames.
                        maneuver.setInstruction(buildInstruction(streetName, maneuver.length, turnType));
                        maneuverSegment.setManeuver(maneuver);
                        previousSegment = maneuverSegment;
                    }
                    break;
                case 4:
                    reader.skipBytes(8);
                    break;
                case 8:
                    streetName = reader.readUtf16String(length);
                    break;
                case 23:
                    // Tags 23 and 25 mark the current frame as a segment; their int payload is
                    // read and dropped.
                    addSegment = true;
                    reader.readInt();
                    break;
                case 25:
                    reader.readInt();
                    addSegment = true;
                    break;
                case 26: // shape point, 360 degrees / 2^32 per unit
                    // Raw values are unsigned 32-bit. Example: a longitude raw value of 2147483648
                    // gives 180.0 - 180.0 = 0.0, and a latitude raw value of 1073741824 gives 90.0
                    // - 90.0 = 0.0.
                    final double longitude = reader.readUnsignedInt() * 8.381903171539307e-08 - 180.0;
                    final double latitude = reader.readUnsignedInt() * 8.381903171539307e-08 - 90.0;
                    GeoCoordinate gpoint = new GeoCoordinate(latitude, longitude, 0);
                    // Each point goes both to the segment being read and to the running list of
                    // all points.
                    allShapePoints.addElement(gpoint);
                    shapePoints.addElement(gpoint);
                    break;
                default:
                    // The tag is masked to 0-255 for logging, so tag -2 prints as fe; the payload
                    // is then skipped by its length.
                    System.out.println("Ignoring Tag "  + Integer.toHexString(tag & 0xff) + " " + length);
                    reader.skipBytes(length);
            }
        }
        // A stream with no segments yields null before any summary or destination maneuver is
        // made.
        if (routeSegments.isEmpty()) {
            return null;
        }

        final RouteSummary summary = new RouteSummary();
        summary.setDistance(distance);
        route.setSummary(summary);

        // Create route shape from segment shapes
        route.setShape(flattenShapes(routeSegments));
        
        //---- Create destination maneuver
        routeManeuver = new RouteManeuver();
        // The destination sits at the last point of the flattened route shape, which therefore
        // must not be empty.
        routeManeuver.setPosition(route.getShape()[route.getShape().length - 1]);
        routeManeuver.setTime(distance);
        routeManeuver.setInstruction("");
        routeManeuver.setDirection(direction);
        // Needs at least one maneuver to have been built, since previousSegment and its maneuver
        // are dereferenced here.
        routeManeuver.setPreviousManeuver(previousSegment.getManeuver());
        previousSegment.getManeuver().setNextManeuver(routeManeuver);

        routeManeuver.distanceFromStart = distance;
        routeManeuver.distanceFromPrevious = distance
                - previousSegment.getManeuver().distanceFromStart;
        routeManeuver.distanceFromStart = distance;
        // Passing -1 as the distance selects the arrival sentence, which replaces the empty
        // instruction set above; street name and turn type then play no part.
        routeManeuver.setInstruction(buildInstruction(streetName, -1, 0));
        routeManeuver.length = routeManeuver.distanceFromStart
                - previousSegment.getManeuver().distanceFromStart;
        // No segment defined for destination maneuver

        return route;
    }

    /**
     * Concatenates segment shapes in order in two passes: the first sums lengths to size the
     * array, the second copies. Nothing is dropped at segment joins, unlike the list assembleShape
     * builds.
     */
    private static GeoCoordinate[] flattenShapes(final Vector segments) {
        int shapeSize = 0;
        for (int i = 0; i < segments.size(); i++) {
            shapeSize += ((RouteSegment) segments.elementAt(i)).getShape().length;
        }
        final GeoCoordinate[] shape = new GeoCoordinate[shapeSize];
        int index = 0;
        for (int i = 0; i < segments.size(); i++) {
            final RouteSegment currentSegment = (RouteSegment) segments.elementAt(i);
            for (int j = 0; j < currentSegment.getShape().length; j++) {
                shape[index++] = currentSegment.getShape()[j];
            }
        }
        return shape;
    }
    /**
     * Example: a distance of 1850 gives 1850 / 100 = 18 by integer division, then 18 / 10d = 1.8,
     * so "1.8 km"; 950 gives "950 m". Any negative distance returns the arrival sentence.
     * Otherwise the text is the turn string, a space, the street name, then the distance, and a
     * null street name prints as null.
     */
    private String buildInstruction(String streetName, int nextTurnDistance, int turnType) {
        String instruction = getTurnString(turnType);

        String distanceText = "";
        if (nextTurnDistance >= 0) {
            if (nextTurnDistance < 1000) {
                distanceText = nextTurnDistance + " m";
            } else {
                distanceText = (Math.floor(nextTurnDistance / 100) / 10d) + " km";
            }

            // For english turn instruction strings:
            instruction = instruction + " " + streetName + ". Go for " + distanceText + ".";
        } else {
            instruction = "You have arrived at your destination.";
        }
        return instruction;
    }

    /**
     * Maps a numeric turn code to a short direction key. Codes 0-2, 6, 14 and any unlisted code
     * give an empty string, and several codes share a key.
     */
    private String getTurnString(final int turnType) {
        String str = "";
        switch (turnType) {
            case 0:
            case 1:
            case 2:
                str = "";
                break;
            case 3:
                str = "right";
                break;
            case 4:
                str = "lightRight";
                break;
            case 5:
                str = "right";
                break;
            case 7:
                str = "left";
                break;
            case 8:
                str = "lightLeft";
                break;
            case 9:
                str = "left";
                break;
            case 10:
                str = "hardLeft";
                break;
            case 11:
                str = "uTurnLeft";
                break;
            case 12:
            case 13:
                str = "right";
                break;
            case 14:
                str = "";
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                str = "left";
                break;
            case 20:
                str = "uTurnLeft";
                break;
            case 21:
            case 22:
            case 23:
                str = "right";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    /**
     * Method to merge multiple route segments into single segment
     * using the given boundaries into segment array. The 
     * resulting segment is returned as a result.
     *
     * @param allSegments where the segments to be merged are located.
     * @param mergeStart Array start index of the first segment to be merged
     * @param mergeEnd Array end index of the last segment to be merged
     * 
     * @return The merged segments as a single segment
     */
    private static RouteSegment mergeSegments(final Vector allSegments,
            final int mergeStart, final int mergeEnd) {
        // Shapes of the inclusive range are concatenated in order and lengths summed. Travel times
        // are summed as absolute values, so a segment left at -1 counts as 1. If mergeStart is
        // above mergeEnd the shape is empty.
        double segmentsLength = 0.0;
        long segmentsTravelTime = 0;
        final RouteSegment segment = new RouteSegment();
        int segmentsShapeLength = 0;
        for (int j = mergeStart; j <= mergeEnd; ++j) {
            RouteSegment aSegment = ((RouteSegment) allSegments.elementAt(j));
            segmentsShapeLength += aSegment.getShape().length;
        }
        final GeoCoordinate[] shape = new GeoCoordinate[segmentsShapeLength];
        int index = 0;
        for (int j = mergeStart; j <= mergeEnd; ++j) {
            RouteSegment aSegment = ((RouteSegment) allSegments.elementAt(j));
            for (int k = 0; k < aSegment.getShape().length; k++) {
                shape[index++] = aSegment.getShape()[k];
            }
            segmentsLength += aSegment.getLength();
            segmentsTravelTime += Math.abs(aSegment.getTravelTime());
        }
        segment.setShape(shape);
        segment.setLength(segmentsLength);
        segment.setTravelTime(segmentsTravelTime);
        return segment;
    }

    /**
     * Swaps from both ends toward the middle in place; an odd-length array keeps its middle
     * element, and arrays of length 0 or 1 are unchanged.
     */
    private static void reverse(final Object[] array) {
        int i = 0;
        for (int j = array.length - 1; i < j; ++i, --j) {
            Object object = array[i];
            array[i] = array[j];
            array[j] = object;
        }
    }

    private static GeoCoordinate[] trimShapeToPoint(GeoCoordinate[] shape, final GeoCoordinate point) {
        // Needs at least two points, since the first edge uses shape[0] and shape[1]. The point
        // and each edge are projected with MercatorProjection and the edge whose closest point
        // lies nearest is chosen. Points before that edge's start are dropped, and the first kept
        // point is replaced by the closest point converted back to latitude and longitude.
        DoublePoint workingPoint = MercatorProjection.toMercatorPoint(point);
        DoublePoint projectedPoint = workingPoint.closestPointOnSegment(
                MercatorProjection.toMercatorPoint(shape[0]), MercatorProjection.toMercatorPoint(shape[1]));
       
        double shortestDistance = projectedPoint.distanceTo(workingPoint);
        int shortestIndex = 0;
       
        // Find the waypoint closest to the given point
        for (int i = 1; i < shape.length - 1; i++) {
            DoublePoint newProjectedPoint = workingPoint.closestPointOnSegment(MercatorProjection.toMercatorPoint(shape[i]), MercatorProjection.toMercatorPoint(shape[i+1]));
            double distance = newProjectedPoint.distanceTo(workingPoint);
            // Strict comparison keeps the earliest edge on ties, so fewer points are cut.
            if (distance < shortestDistance) {
                shortestDistance = distance;
                shortestIndex = i;
                projectedPoint = newProjectedPoint;
            }
        }

        // Cut the waypoints before it
        GeoCoordinate[] returnValue = new GeoCoordinate[shape.length - shortestIndex];
        // The result keeps at least two points, because shortestIndex is at most shape.length - 2.
        for (int i = 0; i < returnValue.length; ++i) {
            returnValue[i] = shape[i + shortestIndex];
        }

        // Set first waypoint of the returned shape to the projection of the point on the shape
        double sy = projectedPoint.y;
        double latitude;
        // y at or below 0 gives latitude 90 and at or above 1 gives -90; values in between are
        // converted with MercatorProjection's exp and atan helpers.
        if (sy <= 0) {
            latitude = 90;
        } else if (sy >= 1) {
            latitude = -90;
        } else {
            final double exp = MercatorProjection.exp(Math.PI * (1.0 - 2.0 * sy));
            latitude = 57.29577951308232 * (2.0 * MercatorProjection.atan(exp) - 1.5707963267948966);
        }
       
        double sx = projectedPoint.x;
        // x at or above 1 maps to longitude 180; any other x is wrapped to its fractional part,
        // with negatives mirrored. Example: x = -0.25 becomes 0.25, stays 0.25 after flooring,
        // then 1 - 0.25 = 0.75, giving 360 * 0.75 - 180 = 90.
        if (sx >= 1) {
            sx = 1.0;
        } else {
            boolean negative = false;
            if (sx < 0) {
                negative = true;
                sx = -sx;
            }
            sx -= Math.floor(sx);
            if (negative) {
                sx = 1.0 - sx;
            }
        }
       
        double longitude = 360.0 * sx - 180.0;

        returnValue[0] = new GeoCoordinate(latitude, longitude, 0);
        return returnValue;
    }
    private void assembleShape(final Vector routeSegments, final Vector allShapePoints,
            GeoCoordinate startPoint, GeoCoordinate endPoint) {
        // Reverse shape of segments which seem to be in wrong direction to other fragments
        if (routeSegments.size() > 1) {
            // The first segment has no predecessor, so it is oriented against the second; it is
            // reversed when the second lies nearer its start than its end. Example: d11 = 5, d12 =
            // 90, d21 = 40, d22 = 120 give 5 < 40, so it is reversed.
            final RouteSegment s1 = ((RouteSegment) routeSegments.elementAt(0));
            final RouteSegment s2 = ((RouteSegment) routeSegments.elementAt(1));
            GeoCoordinate[] shape1 = s1.getShape();
            GeoCoordinate[] shape2 = s2.getShape();
            if (shape1.length > 1 && shape2.length > 0) {
                final double d11 = shape1[0].distanceTo(shape2[0]);
                final double d12 = shape1[0].distanceTo(shape2[shape2.length - 1]);
                final double d21 = shape1[shape1.length - 1].distanceTo(shape2[0]);
                final double d22 = shape1[shape1.length - 1].distanceTo(shape2[shape2.length - 1]);
                if (java.lang.Math.min(d11,  d12) < java.lang.Math.min(d21, d22)) {
                    reverse(shape1);
                }
            }
        }

        // glue shape fragments with correct order so that connection
        // index is as low as possible
        for (int i = 1; i < routeSegments.size(); i++) {
            // A later segment is reversed when its last point is nearer the previous segment's
            // last point than its first point is. This makes consecutive shapes run end to start,
            // and it is checked only when the later shape has at least two points.
            final RouteSegment s1 = ((RouteSegment)routeSegments.elementAt(i-1));
            final RouteSegment s2 = ((RouteSegment)routeSegments.elementAt(i));

            final GeoCoordinate[] shape0 = s1.getShape();
            final GeoCoordinate[] shape1 = s2.getShape();
            if (shape0.length > 0 && shape1.length > 1) {
                if (shape0[shape0.length - 1].distanceTo(shape1[0]) >
                        shape0[shape0.length - 1].distanceTo(shape1[shape1.length - 1])) {
                    reverse(shape1);
                }
            }
        }
        // Fix first and last shape point to match the waypoints

        if (routeSegments.size() > 0) {
            // With only one segment it is both first and last, so its shape is trimmed at the
            // start here, then read again and trimmed at the end below.
            final RouteSegment firstSegment = ((RouteSegment)routeSegments.elementAt(0));
            GeoCoordinate[] shape = firstSegment.getShape();
            if (shape.length > 1) {
                firstSegment.setShape(trimShapeToPoint(shape, startPoint));
            }

            final RouteSegment lastSegment = ((RouteSegment)routeSegments.lastElement());
            shape = lastSegment.getShape();
            if (shape.length > 1) {
                // Trimming cuts only from the front, so the shape is reversed, trimmed toward
                // endPoint and reversed back, which cuts the tail instead.
                reverse(shape);
                shape = trimShapeToPoint(shape, endPoint);
                reverse(shape);
            }
            // The trimmed array is a new one, so it has to be stored back; shapes with fewer than
            // two points are stored unchanged.
            lastSegment.setShape(shape);
        }

        // Add points which are not null to allShape array

        for (int i = 0; i < routeSegments.size(); i++) {
            final RouteSegment segment =
                    (RouteSegment) routeSegments.elementAt(i);
            // Skip the first point of every segment after the first one
            int start = 0;
            if (i > 0) {
                start = 1;
            }
            final GeoCoordinate shape[] = segment.getShape();
            for (int j = start; j < shape.length; j++) {
                // Null entries are left out of allShapePoints.
                if (null != shape[j]) {
                    allShapePoints.addElement(shape[j]);
                }
            }
        }
    }
}
