/*
 * Totals for a route: distance, traffic time, base time and link flags. The numeric setters reject
 * negative values, and when they throw the field is left unchanged.
 */
package com.nokia.maps.routing;

import unnamed.RouteConstants;

public class RouteSummary {

	private double distance;
	private long trafficTime;
	private long baseTime;
	private String[] linkFlags = new String[0];
	
	public double getDistance() {
		return distance;
	}
	
	public void setDistance(double distance) {
		
		if(distance < 0.0 ) {
			throw new IllegalArgumentException();
		}
		
		this.distance = distance;
	}
	
	public long getTrafficTime() {
		return trafficTime;
	}
	
	public void setTrafficTime(long trafficTime) {
		
		if(trafficTime < 0 ) {
			throw new IllegalArgumentException();
		}
		
		this.trafficTime = trafficTime;
	}
	
	public long getBaseTime() {
		return baseTime;
	}
	
	public void setBaseTime(long baseTime) {
		
		if(baseTime < 0 ) {
			throw new IllegalArgumentException();
		}
		
		this.baseTime = baseTime;
	}

	public String[] getLinkFlags() {
		return linkFlags;
	}
	
	/**
	 * Unknown flags are rewritten in the caller's own array, which is then stored as it is. For
	 * example, if featureNames holds "tunnel" but not "foo", {"tunnel", "foo"} becomes {"tunnel",
	 * "unknown"}.
	 */
	public void setLinkFlags(String[] linkFlags) {
		
		if(linkFlags == null) {
			throw new IllegalArgumentException("linkFlags is null");
		}
		
		for(int i =0; i < linkFlags.length; i++) {
			
			boolean validKeyword = false;
			
			// The !validKeyword condition stops the scan at the first match.
			for(int j = 0; j < RouteConstants.featureNames.length && !validKeyword; j++) {				
				if(RouteConstants.featureNames[j].equals(linkFlags[i])) {
					validKeyword = true;
				}					
			}
			
			if(!validKeyword) {
				linkFlags[i] = RouteLinkFlag.UNKNOWN;
			}	
		}
		
		this.linkFlags = linkFlags;
	}	
}
