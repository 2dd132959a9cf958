package com.nokia.maps.common;

/**
 * Bounding box is a geographical area represented as a rectangle.
 *
 */
public class GeoBoundingBox implements GeoArea {
    /**
     * Bottom right corner of the bounding box
     */
    private GeoCoordinate bottomRight;
    /**
     * Top left corner of the bounding box
     */
    private GeoCoordinate topLeft;
    /**
     * Constructs an empty bouinding box
     *
     * Both , the top left and bottom right coordinates of the bounding box are set to 0,0
     *
     *
     * @see #GeoBoundingBox(GeoCoordinate, GeoCoordinate)
     */
    public GeoBoundingBox() {
        // Both corners are (0,0). The box passes isValid, and isEmpty returns true for it.
        bottomRight = new GeoCoordinate();
        topLeft = new GeoCoordinate();
    }

    /**
     * Constructs a geo bounding box representation from two aligned points
     *
     * @param topLeft Top left corner of the bounding box
     * @param bottomRight Bottom right corner of the bounding box
     * @throws IllegalArgumentException If the corners are misplaced
     */
    public GeoBoundingBox(GeoCoordinate topLeft,GeoCoordinate bottomRight){
        // Both fields must be assigned before isValid runs, because it reads them. A null corner
        // makes isValid throw NullPointerException.
        this.bottomRight=bottomRight;
        this.topLeft=topLeft;
        if(!this.isValid())         {
            throw new IllegalArgumentException();
        }

    }


    /**
     * Retrieves the bottom right corner of the bounding box
     * @return The bottom right corner of the bounding box
     */
    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }
    /**
     * Sets the bottom right corner of the bounding box
     * @param bottomRight Bottom right corner of the bounding box
     */
    public void setBottomRight(GeoCoordinate bottomRight) {
        this.bottomRight = bottomRight;
    }
    /**
     * Retrieves the top left corner of the bounding box
     * @return The top left corner of the bounding box
     */
    public GeoCoordinate getTopLeft() {
        return topLeft;
    }
    /**
     * Sets the top left corner of the bounding box
     * @param topLeft The top left corner of the bounding box
     */
    public void setTopLeft(GeoCoordinate topLeft) {
        this.topLeft = topLeft;
    }
    /**
     * Retrieves the width of the bounding box in degrees
     *
     * @return Width degrees
     */
    public double getWidth(){

        // get angles 0 <= x <= 180, 0 <= y <= 360
        double[] coordLT = toAngles(topLeft);
        // In angle space a wrapped box has its bottom right below its top left. For example,
        // longitudes 170 and -170 give 350 and 10, so 360 is added: 370 - 350 = 20.
        double[] coordBR = toAngles(bottomRight);
        // If either axis is out of order, both axes are shifted.
        if (coordBR[0] < coordLT[0] || coordBR[1] < coordLT[1]) {
            // coordinates are swapped
            coordBR[0] += 180f;
            coordBR[1] += 360f;
        }
        return coordBR[1] - coordLT[1];
    }
    /**
     * Retrieves the height of the bounding box in degrees
     * @return Height degrees
     */
    public double getHeight(){
        // get angles 0 <= x <= 180, 0 <= y <= 360
        double[] coordLT = toAngles(topLeft);
        double[] coordBR = toAngles(bottomRight);
        // As in getWidth, but only a swap on the latitude axis shifts, so a box wrapped across the
        // antimeridian keeps its height.
        if (coordBR[0] < coordLT[0]) {
            // coordinates are swapped
            coordBR[0] += 180f;
            coordBR[1] += 360f;
        }
        return coordBR[0] - coordLT[0];
    }

    /**
     * Merge two bouding boxes and return the smallest box containing both
     *
     * @param box to be merged
     * @return The merged bounding boxes
     */
     public GeoBoundingBox merge(GeoBoundingBox box) {
        // get angles 0 <= x <= 180, 0 <= y <= 360
        double[] coordLTthis = toAngles(this.getTopLeft());
        double[] coordBRthis = toAngles(this.getBottomRight());
        double[] coordLT = toAngles(box.getTopLeft());
        double[] coordBR = toAngles(box.getBottomRight());

        // Starts from the other box's corners. Each axis then takes the smaller top-left angle and
        // the larger bottom-right angle.
        double[] ltResult = {coordLT[0], coordLT[1]}; // default merge params
        double[] brResult = {coordBR[0], coordBR[1]}; // default merge params
        if (coordLTthis[0] < coordLT[0]) {
            ltResult[0] = coordLTthis[0];
        }
        if (coordBRthis[0] > coordBR[0]) {
            brResult[0] = coordBRthis[0];
        }

        if (coordLTthis[1] < coordLT[1]) {
            ltResult[1] = coordLTthis[1];
        }

        if (coordBRthis[1] > coordBR[1]) {
            brResult[1] = coordBRthis[1];
        }

        // The constructor checks the merged corners again and throws IllegalArgumentException if
        // they fail isValid.
        return new GeoBoundingBox(fromAngles(ltResult), fromAngles(brResult));
    }

    /**
     * Merges bouding boxes and returns the smallest box containing all of them
     *
     * @param box to be merged
     * @return The merged bounding boxes
     */
    public GeoBoundingBox merge(GeoBoundingBox box[]){
        // An empty array throws ArrayIndexOutOfBoundsException. With one element, that same
        // instance is returned. The result depends only on the array; this box's own corners are
        // not merged in.
        GeoBoundingBox temp = box[0];
        for (int i = 1;i < box.length;i++){
            temp = temp.merge(box[i]);
        }
        return temp;
    }

    /**
     * Checks if a coordinate is contained in this bounding box
     * @param geoCoordinate the coordinate to be checked for containment
     * @return true , if the pass coordinate is contained in this bounding box else returns false
     */
    public boolean contains(GeoCoordinate geoCoordinate){

        // normalize to common system [0]:<0,180>, [1]: <0,360>
        double[] coord = toAngles(geoCoordinate);
        // All four bounds are inclusive, so points on an edge or corner count as contained.
        if (toAngles(topLeft)[0] <= coord[0] && toAngles(bottomRight)[0] >= coord[0] && toAngles(topLeft)[1] <= coord[1] && toAngles(bottomRight)[1] >= coord[1]) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a given bounding box is entirely contained within this one
     * @param box the box to be checked for containment
     * @return true if box is entirely contained in this bounding box else returns false
     */
    public boolean contains(GeoBoundingBox box){
        // Only the two given corners are tested.
        if (contains(box.getTopLeft()) && contains(box.getBottomRight())) {
            return true;
        }
        return false;

    }

    /**
     * Checks if one of the corners of the given bounding box lies in this bounding box
     *
     * @param box
     * @return true if the bounding boxes do intersect else returns false
     */
    public boolean intersects(GeoBoundingBox box){
        if (((this.contains(box.getTopLeft()) || this.contains(box.getBottomRight())))) {
            return true;
        }
        return false;
    }

    /**
     *
     * {@inheritDoc }
     */
    public boolean isEmpty() {
        // The default box has both corners at (0,0), so it reports empty.
        if ((this.getWidth() == 0) || (this.getHeight() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the geographical center of the bounding box
     *
     * @return GeoCoordinate the center
     */
    public GeoCoordinate getCenter(){
        double[] coordLT = toAngles(topLeft);
        double[] coordBR = toAngles(bottomRight);
        double[] coordC = new double[2];
        // Midpoint in angle space. For example, corners (10,-20) and (-10,20) map to [80,160] and
        // [100,200], giving [90,180], which is (0,0).
        coordC[0] = coordLT[0] + (coordBR[0] - coordLT[0]) / 2;
        coordC[1] = coordLT[1] + (coordBR[1] - coordLT[1]) / 2;

        return fromAngles(coordC);
    }

    /**
     * Adjust the bounding box size around the pass coordinate.
     *
     * The side nearer to the coordinate is moved outwards until the coordinate
     * lies in the middle, separately for both directions.
     *
     *
     * The resize will be performed on the calling bounding box instance
     * and it is <strong> mandatory </strong> that the bounding box contains the
     * coordinate
     *
     * @throws IllegalArgumentException
     * @param geoCoordinate the point around which the adjustment will be made
     */
    public void resizeToCenter(GeoCoordinate geoCoordinate){
        // Must run first, because adjustRange assumes the point lies between the corners.
        if (!this.contains(geoCoordinate)) {
            throw new IllegalArgumentException("box does not contain coordinate");
        }

        double[] coord = toAngles(geoCoordinate); // actual coord from corners;

        double[] coordLT = toAngles(topLeft);
        double[] coordBR = toAngles(bottomRight);
        adjustRange(coord, coordLT, coordBR, 0);
        adjustRange(coord, coordLT, coordBR, 1);

        // New corner objects replace the old ones. GeoCoordinate objects held elsewhere are left
        // unchanged.
        this.setTopLeft(fromAngles(coordLT));
        this.setBottomRight(fromAngles(coordBR));
    }
    /**
     * angles[0] is 90 - latitude, in the range 0..180 (north pole 0, south pole 180). angles[1] is
     * longitude + 180, in the range 0..360. For example, (52.5, 13.4) becomes [37.5, 193.4].
     */
    private static double[] toAngles(GeoCoordinate coord) {
        double[] angles = new double[2];
        double latitude = coord.getLatitude();
        double longitude = coord.getLongitude();

        if (latitude < 0) {
            angles[0] = -latitude + 90;
        } else {
            angles[0] = 90 - latitude;
        }

        angles[1] = longitude + 180;
        return angles;
    }
    /**
     * Inverse of toAngles. Both branches give latitude 90 - a and longitude a - 180. A result
     * outside [-90,90] or [-180,180] makes the GeoCoordinate constructor throw.
     */
    private static GeoCoordinate fromAngles(double[] angles) {
        double latitude;
        double longitude;
        if (angles[0] < 90) {
            latitude = 90 - angles[0];
        } else {
            latitude = -(angles[0] - 90);
        }
        if (angles[1] < 180) {
            longitude = -(180 - angles[1]);
        } else {
            longitude = angles[1] - 180;
        }
        return new GeoCoordinate(latitude, longitude,0);
    }
    /**
     * Moves the nearer side outward so the point ends up in the middle. With LT=100, BR=200 and
     * point 120, LT drops by 60 to 40. Equal distances move nothing.
     */
    private static void adjustRange(double[] coord, double[] coordLT, double[] coordBR, int dim) {
        double diffL = coord[dim] - coordLT[dim];
        double diffR = coordBR[dim] - coord[dim];
        if (diffL < diffR) {
            coordLT[dim] -= diffR - diffL;
        } else {
            coordBR[dim] += diffL - diffR;
        }
    }
     public boolean isValid()
     {
         // Only latitudes are compared, so any longitude order is accepted. Equal latitudes pass.
         return this.bottomRight.getLatitude()<=this.topLeft.getLatitude();
     }
}
