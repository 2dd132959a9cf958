/*
 * Describes how a route should be computed: a routing type, transport modes, avoid or prefer
 * options and a traffic mode. Each setter checks its input and throws IllegalArgumentException
 * before changing any state. The three-argument constructor goes through the same setters, so it
 * enforces the same rules. The no-argument constructor leaves SHORTEST, no transport modes, no
 * options and traffic ENABLED.
 */
package com.nokia.maps.routing;

public class RoutingMode {

	private int routingType = RoutingType.SHORTEST;
	private int[] transportModes = new int[0];
	private String[] routingOptions = new String[0]; 
	
	private int trafficMode = TrafficMode.ENABLED;
	
	public RoutingMode() {
	}	

	public RoutingMode(int routingType, int[] transportModes, String[] routingOptions) {
		
		setRoutingType(routingType);

		setTransportModes(transportModes);

		setRoutingOptions(routingOptions);
	}	
	
	public int getRoutingType() {
		return routingType;
	}
	
	public void setRoutingType(int routingType) {

		// Accepts exactly the RoutingType range, from SHORTEST (0) to SCENIC (5), so 6 or -1
		// throws.
		if(routingType < 0 || routingType > 5) {
			throw new IllegalArgumentException();
		}						
		
		this.routingType = routingType;		
	}
	
	public int[] getTransportModes() {				
		return transportModes;
	}
	
	
	public void setTransportModes(int[] modes) {

		if(modes == null) {
			throw new IllegalArgumentException();
		}

		//check that mode is a valid TransportMode
		for(int i= 0; i < modes.length; i++) {

			int mode = modes[i];
			
			// The range 0 to 4 matches TransportMode CAR through BICYCLE. For example, {0, 4} is
			// accepted, but {0, 5} throws and keeps the old modes.
			if(mode < 0 || mode > 4) {
				throw new IllegalArgumentException("invalid mode");
			}
		}				
		
		this.transportModes = modes;
	}

	public String[] getRoutingOptions() {
		return routingOptions;
	}

	public void setRoutingOptions(String[] options) {

		if(options == null) {
			throw new IllegalArgumentException();
		}
		
		int count = options.length;
		for(int i = 0; i < count; i++) {
			
			String option = options[i];
			
			// Each option must exactly equal one of the RoutingOptions strings, so a null element
			// fails every equals check and throws.
			if( (!RoutingOptions.AVOID_TOLLROAD.equals(option))
					&&
				(!RoutingOptions.AVOID_MOTORWAY.equals(option))
				&&
				(!RoutingOptions.AVOID_BOATFERRY.equals(option))
				&&
				(!RoutingOptions.AVOID_RAILFERRY.equals(option))
				&&
				(!RoutingOptions.AVOID_PUBLICTRANSPORT.equals(option))
				&&
				(!RoutingOptions.AVOID_TUNNEL.equals(option))
				&&
				(!RoutingOptions.AVOID_DIRTROAD.equals(option))
				&&
				(!RoutingOptions.AVOID_PARK.equals(option))
				&&
				(!RoutingOptions.PREFER_HOVLANE.equals(option))
				&&
				(!RoutingOptions.AVOID_STAIRS.equals(option)))
			{
				throw new IllegalArgumentException("invalid option: "+option);
			}
		}
		
		this.routingOptions = options;
	}

	public int getTrafficMode() {
		return trafficMode;
	}
	
	
	public void setTrafficMode(int mode) {
		
		if( (mode == TrafficMode.DEFAULT)
		    || 
		    (mode == TrafficMode.DISABLED)
		    || 
		    (mode == TrafficMode.ENABLED) ) {
			this.trafficMode = mode;
		}
		else {
			throw new IllegalArgumentException("Illegal traffic mode.");
		}			
	}
	
	
	
}
