/*
 * Keeps markers ordered from north to south, lower sort key first on equal latitude, and ignores a
 * marker already present.
 */
package unnamed;

import java.util.Vector;

public final class MarkerList extends Vector {
   public final void insertSorted(Clickable marker) {
      if(this.indexOf(marker) == -1) {
         int index;
         // Stops before the first marker the new one precedes; on equal latitude and equal sort
         // key it goes before the existing one, and with no such marker it is appended.
         for(index = 0; index < this.size(); ++index) {
            Clickable other = (Clickable)this.elementAt(index);
            double latitude = marker.getCoordinate().getLatitude();
            double otherLatitude = other.getCoordinate().getLatitude();
            // northern markers first; on equal latitude the lower sort key first
            int order;
            if(latitude > otherLatitude) {
               order = -1;
            } else if(!(latitude < otherLatitude) && marker.getSortKey() <= other.getSortKey()) {
               order = -1;
            } else {
               order = 1;
            }

            if(order < 0) {
               break;
            }
         }

         this.insertElementAt(marker, index);
      }
   }
}
