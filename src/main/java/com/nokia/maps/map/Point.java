package com.nokia.maps.map;

/**
 * Represents a point on the screen, in pixels.
 */
public class Point {
    private int x;
    private int y;

    /**
     * Constructs a point from its coordinates.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     */
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Constructs a copy of another point.
     *
     * @param other The point to copy
     */
    public Point(Point other) {
        // The copy holds its own ints, so a later move of either point leaves the other unchanged.
        this(other.x, other.y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Moves the point by the given offsets.
     *
     * @param dx The offset along x
     * @param dy The offset along y
     */
    public void translate(int dx, int dy) {
        // Changes this point in place; callers that need the original should translate a copy.
        x += dx;
        y += dy;
    }
}
