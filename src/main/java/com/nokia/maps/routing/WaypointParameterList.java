/*
 * Collects waypoint coordinates in insertion order, from raw coordinates, from single locations or
 * from every location of a place, and hands them out as an array.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;

import java.util.Vector;

public class WaypointParameterList {

	private Vector entries = new Vector();

	public void addCoordinate(GeoCoordinate coordinate) {
		
		if(coordinate == null) {
			throw new IllegalArgumentException("coordinate is null");
		}
		
		entries.addElement(coordinate);		
	}

	public void addPlace(Place place) {
		
		if(place == null) {
			throw new IllegalArgumentException("place is null");
		}
		
		Location[] locations;
		if( (locations = place.getLocations()) == null) {
			throw new IllegalArgumentException("locations is null");
		}
		
		// A place adds one coordinate per location, so an empty locations array adds nothing. A
		// null location partway through throws after the earlier ones have already been added.
		for(int i = 0; i < locations.length; i++) {
			addLocation(locations[i]);
		}
		
	}

	public void addLocation(Location location) {

		if(location == null) {
			throw new IllegalArgumentException("location is null");
		}
		
		entries.addElement(location.getDisplayPosition());
		
	}
	
	public GeoCoordinate[] getWaypointCoordinates() {
		
		// Builds a fresh array on each call, so changes to it do not affect the list.
		GeoCoordinate[] coordinates = new GeoCoordinate[entries.size()];
		
		entries.copyInto(coordinates);
		
		return coordinates;
		
	}

}
