/*
 * Callbacks that take the RouteManager as their source: one for a finished calculation, one for an
 * error with its Throwable, and one for cleared results.
 */
package com.nokia.maps.routing;

public interface RouteListener {
	
	public void calculateRouteRequestFinished(RouteManager routeManager);

	public void routeRequestError(RouteManager routeManager, Throwable throwable);

	public void routeResponseCleared(RouteManager routeManager);

}
