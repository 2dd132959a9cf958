/*
 * A map overlay that draws into a render context and exposes coordinate and sort key.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;

interface Clickable extends MapOverlay {
   void drawInto(RenderContext target);

   int getSortKey();

   GeoCoordinate getCoordinate();
}
