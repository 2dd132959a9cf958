package com.nokia.maps.routing;

import unnamed.RouteManagerImpl;

/**
 * This is the main access point of the Routing API which provides
 * access to the routing features.
 * 
 *
 */
public abstract class RouteManager {
	
	/**
	 * Calculate one or more routes between the specified waypoints
	 * @param waypoints
	 * @param modes
	 */
	public abstract void calculateRoute(WaypointParameterList waypoints, RoutingMode[] modes);
	
	/**
	 * Returns the calculated routes.
	 *
	 * @return An array of route objects.
	 */
	public abstract Route[] getRoutes();
	
	/**
	 * Sets the listener notified about routing results.
	 * @param routeManagerListener
	 */
	public abstract void setListener(RouteListener routeManagerListener);

	/** 
	 * Returns the instance of the RouteManager to the caller.
	 * @return routeManager
	 */
	public static RouteManager getInstance() {

		// Created on first use, and the same instance is returned on every later call.
		if (instance == null) {
			instance = new RouteManagerImpl();
		}
		return instance;
	}
	
	/**
	 * Clears the calculated routes.
	 */
	public abstract void clearRoute();	

	/**
	 * Set only by getInstance.
	 */
	private static RouteManager instance = null;
	
}
