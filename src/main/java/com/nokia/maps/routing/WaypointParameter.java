/*
 * An input position for a route request, with an optional heading and transit radius that both
 * default to 0.0. Only the heading is range-checked.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

public class WaypointParameter {
        
        private GeoCoordinate position;
        private double heading;
        private double transitRadius;
        
        /**
         * The position is stored without a null check, unlike in the add methods of
         * WaypointParameterList.
         */
        public WaypointParameter(GeoCoordinate position) {
                this.position = position;
        }
        
        public GeoCoordinate getPosition() {
                return this.position;
        }
        
        public void setPosition(GeoCoordinate position) {
                this.position = position;
        }
        
        public double getHeading() {
                return this.heading;
        }
        
        public void setHeading(double heading) {
                // Accepts 0 through 360 inclusive, so 0.0 and 360.0 both pass. A value such as
                // 360.5 or -1 throws and leaves the old heading in place.
                if (heading < 0.0 || heading > 360) {
                        throw new IllegalArgumentException("Invalid heading: " + heading);
                }
                this.heading = heading;
        }
        
        public double getTransitRadius() {
                return this.transitRadius;
        }
        
        public void setTransitRadius(double transitRadius) {
                this.transitRadius = transitRadius;
        }               
}
