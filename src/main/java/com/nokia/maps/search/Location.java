package com.nokia.maps.search;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

/**
 * The <code>Location</code> class represents geographical place such as
 * street, village, city,state, country, etc.
 * Each <code>Location</code> has corresponding coordinates,
 * <code>GeoBoundingBox</code> representing the area that can be displayed
 * on a view port within a zoom level, navigation positions which are
 * a series of coordinates ({@link GeoCoordinate}) leading to a given destination 
 * and a text description of the given location
 *
 * Instances are obtained with {@link SearchManager#getLocations()}.
 *
 * @see SearchListener
 * @see SearchManager
 * 
 */
public class Location {

	/*
	 *  address related to the location
	 */
	private Address address;
	
	/*
	 * address textual representation
	 */
	private String label;
	
	/*
	 * geographical coordinates of the location
	 */
	private GeoCoordinate displayPosition;
	
	/*
	 * navigation positions of the location
	 */
	private GeoCoordinate[] navigationPositions = new GeoCoordinate[0];
	
	/*
	 * bounding box area 
	 */
	private GeoBoundingBox mapView;

	/**
	 * Returns the address associated with the location.
	 *
	 * @return the associated address
	 */
	public Address getAddress() {
		// Null until setAddress is called. The same holds for label, display position and map
		// view; only the navigation positions start non-null.
		return address;
	}

	/**
	 * Sets the address associated with the location.
	 *
	 * @param address the associated address
	 */
	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * Returns the plain text address generated for the location
	 * by the location finder.
	 *
	 * @return the plain text address
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Sets the plain text address generated for the location
	 * by the location finder.
	 *
	 * @param label the plain text address
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Sets the display position of the location.
	 *
	 * @param displayPosition the display position of the location
	 */
	public void setDisplayPosition(GeoCoordinate displayPosition) {
		this.displayPosition = displayPosition;
	}
	
	/**
	 * Returns the geo coordinates representing the actual location
	 * on the map. The position can include the altitude component
	 * which can be expressed in meters.
	 *
	 * @return the display position geo coordinates of the location
	 */
	public GeoCoordinate getDisplayPosition() {
		// Null until setDisplayPosition is called, so callers must check it before projecting or
		// measuring.
		return displayPosition;
	}

	/**
	 * Sets the navigation positions.
	 *
	 * @param navigationPositions the navigation position of the location
	 */
	public void setNavigationPositions(GeoCoordinate[] navigationPositions) {
		// The array is kept by reference, not copied. Passing null replaces the empty default,
		// after which getNavigationPositions returns null instead of an empty array.
		this.navigationPositions = navigationPositions;
	}
	
	/**
	 * Returns the navigation position(s) which can serve as target
	 * coordinates. Can contain zero, one or multiple positions.
	 *
	 * @return the navigation positions of the location
	 */
	public GeoCoordinate[] getNavigationPositions() {
		// Returns the stored array itself, so changes the caller makes to its elements show up in
		// this location. Without a setter call this is the zero-length default.
		return navigationPositions;
	}

	/**
	 * Sets the map view the location represented by the location.
	 * 
	 * @param mapView the map view of the location
	 */
	public void setMapView(GeoBoundingBox mapView) {
		this.mapView = mapView;
	}

	/**
	 * Returns a bounding box representing how a tile map should be
	 * centered on this location and at what zoom level.
	 *
	 * @return the recommended map view
	 */
	public GeoBoundingBox getMapView() {
		// Null until setMapView is called.
		return this.mapView;
	}
}
