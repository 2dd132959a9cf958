/*
 * Groups child overlays by z-index: zIndexes keeps the distinct keys in ascending order, and
 * objectsByZ maps each key to a Vector of its objects in insertion order. Adding or removing a
 * child notifies the listener and sets or clears the child's parent. reproject refreshes every
 * child's cached position and, with clustering on, hides children that lie too close to an earlier
 * one in the same z list. draw, collectObjects and countVisible walk the keys in ascending order,
 * so higher z-indexes are drawn later.
 */
package unnamed;

import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.Point;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MapContainer extends com.nokia.maps.map.MapContainer implements MapOverlay {
   private final Vector zIndexes = new Vector();
   private final Hashtable objectsByZ = new Hashtable();
   private boolean clustering;
   private MarkerUpdater listener;

   public MapContainer(boolean clustering, MarkerUpdater listener) {
      this.clustering = clustering;
      this.listener = listener;
   }

   public final void addMapObject(MapObject object) throws IllegalArgumentException {
      Vector objects;
      if(!(object instanceof MapOverlay)) {
         throw new IllegalArgumentException("Map object was not created with correct map factory !");
      } else {
         MapOverlay mapObject = (MapOverlay)object;
         int z = object.getzIndex();
         Integer key = new Integer(object.getzIndex());
         int index;
         // The z-index is read when the object is added; removeMapObject looks it up under its
         // current z-index, so it must be unchanged by then.
         if((index = this.zIndexes.indexOf(key)) == -1) {
            // Finds the first key larger than z, so the new key keeps the list ascending; for keys
            // [1, 3] and z = 2 this stops at index 1, giving [1, 2, 3].
            for(index = 0; index < this.zIndexes.size() && ((Integer)this.zIndexes.elementAt(index)).intValue() <= z; ++index) {
               ;
            }

            objects = new Vector();
            objects.addElement(object);
            // Positions are cached before the object joins the list, so clustering, hit testing
            // and the redraw triggered below see projected points.
            mapObject.reproject();
            mapObject.attachTo(this);
            this.zIndexes.insertElementAt(key, index);
            this.objectsByZ.put(key, objects);
         } else {
            objects = (Vector)this.objectsByZ.get(key);
            // Only the list for this z-index is checked, so the duplicate test does not reach
            // nested containers or other z-indexes.
            if(objects.contains(object)) {
               throw new IllegalArgumentException("Object already exists.");
            }

            mapObject.reproject();
            mapObject.attachTo(this);
            objects.addElement(object);
         }

         this.listener.onObjectChanged(object);
      }
   }

   public final void removeMapObject(MapObject mapObject) {
      if(!(mapObject instanceof MapOverlay)) {
         throw new IllegalArgumentException("Map object was not created with correct map factory !");
      } else {
         MapOverlay containable = (MapOverlay)mapObject;
         Integer key = new Integer(mapObject.getzIndex());
         Vector objects;
         // The listener is notified even if the object was not found, and before it is removed:
         // only an object still contained gets its tiles redrawn.
         this.listener.onObjectChanged(mapObject);
         // An emptied list and its key stay in place; every walk over the lists handles an empty
         // Vector.
         if((objects = (Vector)this.objectsByZ.get(key)) != null && objects.contains(mapObject)) {
            objects.removeElement(mapObject);
            containable.attachTo(null);
         }
      }
   }

   /**
    * Detaches every child and empties both structures, then notifies the listener once with null
    * rather than per object.
    */
   public final void removeAllMapObjects() {
      MapObject[] objects = this.getAllMapObjects();

      for(int i = 0; i < objects.length; ++i) {
         MapOverlay containable = (MapOverlay)objects[i];
         containable.attachTo(null);
      }

      this.objectsByZ.clear();
      this.zIndexes.removeAllElements();
      this.listener.onObjectChanged(null);
   }

   /**
    * Nested containers appear as single entries; their children are not flattened into the result.
    */
   public final MapObject[] getAllMapObjects() {
      Vector allObjects = new Vector();
      Enumeration zIndices = this.zIndexes.elements();

      while(zIndices.hasMoreElements()) {
         Object index = zIndices.nextElement();
         Vector objectsAtZ = (Vector)this.objectsByZ.get(index);
         Enumeration enumeration = objectsAtZ.elements();

         while(enumeration.hasMoreElements()) {
            MapObject obj = (MapObject)enumeration.nextElement();
            allObjects.addElement(obj);
         }
      }

      MapObject[] result = new MapObject[allObjects.size()];
      allObjects.copyInto(result);
      return result;
   }

   /**
    * A hidden container does nothing here, so setVisible(true) reprojects when it is shown again.
    */
   public final void reproject() {
      if(this.isVisible()) {
         Enumeration zIndices = this.zIndexes.elements();

         while(zIndices.hasMoreElements()) {
            Vector objectsAtZ = (Vector)this.objectsByZ.get(zIndices.nextElement());
            Enumeration collection = objectsAtZ.elements();

            while(collection.hasMoreElements()) {
               MapOverlay visibleObj = (MapOverlay)collection.nextElement();
               visibleObj.reproject();
               // Every child is reset to visible first, so clustering from an earlier zoom level
               // does not persist.
               visibleObj.setClusterVisible(true);
            }

            if(this.clustering) {
               // squared pixel distance below which following objects are hidden
               int minClusterDistance = 100;
               int i = 0;
               int size = objectsAtZ.size();

               // Each object compared is checked against the anchor at i, not its neighbour; for x
               // positions 0, 5 and 20 on one row the second is hidden (25 < 100) and the third,
               // at 400, becomes the next anchor.
               while(i < size - 1) {
                  Point p1;
                  // A null position, as a nested container returns, cannot anchor a cluster; the
                  // inner loop also stops at one, which is then skipped here.
                  if((p1 = ((MapOverlay)objectsAtZ.elementAt(i)).getPosition()) == null) {
                     ++i;
                     continue;
                  }

                  int j;
                  MapOverlay nextObj;
                  Point p2;
                  // Only setClusterVisible state matters here; a child hidden with setVisible can
                  // still anchor and hide its followers.
                  for(j = i + 1; j < size && (p2 = (nextObj = (MapOverlay)objectsAtZ.elementAt(j)).getPosition()) != null; ++j) {
                     int deltaX = p2.getX() - p1.getX();
                     int deltaY = p2.getY() - p1.getY();
                     if(deltaX * deltaX + deltaY * deltaY >= minClusterDistance) {
                        break;
                     }

                     nextObj.setClusterVisible(false);
                  }

                  i = j;
               }
            }
         }

      }
   }

   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      if(visible) {
         // Reproject on becoming visible (reproject() skips a hidden container) so the positions are
         // fresh for the next draw.
         this.reproject();
      }

      this.listener.onObjectChanged(this);
   }

   /**
    * Returning null keeps a nested container out of its parent's clustering pass.
    */
   public final Point getPosition() {
      return null;
   }

   /**
    * Clustering cannot hide a container; only setVisible does, and isClusterVisible always reports true.
    */
   public final void setClusterVisible(boolean visible) {
   }

   /**
    * Set to null when the container is removed or emptied by its parent.
    */
   public final void attachTo(MapContainer container) {
      super.parent = container;
   }

   public final boolean isClusterVisible() {
      return true;
   }

   /**
    * Skips children hidden by clustering or with setVisible. A hidden child asked directly still
    * answers, so the display can redraw the tiles it leaves.
    */
   public final void collectObjects(BoundingBox region, Vector results) {
      Enumeration zIndices = this.zIndexes.elements();

      while(zIndices.hasMoreElements()) {
         Vector objectsAtZ = (Vector)this.objectsByZ.get(zIndices.nextElement());
         Enumeration collection = objectsAtZ.elements();

         while(collection.hasMoreElements()) {
            MapOverlay child;
            if((child = (MapOverlay)collection.nextElement()).isClusterVisible() && ((MapObject)child).isVisible()) {
               child.collectObjects(region, results);
            }
         }
      }

   }

   /**
    * Children at lower z-indexes draw first, so higher ones paint over them.
    */
   public final void draw(RenderContext target) {
      if(this.isVisible()) {
         Enumeration zIndices = this.zIndexes.elements();

         while(zIndices.hasMoreElements()) {
            Vector objectsAtZ = (Vector)this.objectsByZ.get(zIndices.nextElement());
            Enumeration collection = objectsAtZ.elements();

            while(collection.hasMoreElements()) {
               MapObject object;
               MapOverlay renderable;
               if((object = (MapObject)collection.nextElement()).isVisible() && (renderable = (MapOverlay)object).isClusterVisible()) {
                  renderable.draw(target);
               }
            }
         }

      }
   }

   /**
    * Counts visible leaf objects; a visible nested container adds its own count instead of one.
    * Children hidden by clustering are still counted, since only isVisible is checked.
    */
   public final int countVisible() {
      int count = 0;
      Enumeration zIndices = this.zIndexes.elements();

      while(zIndices.hasMoreElements()) {
         Vector objectsAtZ = (Vector)this.objectsByZ.get(zIndices.nextElement());
         Enumeration collection = objectsAtZ.elements();

         while(collection.hasMoreElements()) {
            MapObject object;
            if((object = (MapObject)collection.nextElement()).isVisible()) {
               MapOverlay obj = (MapOverlay)object;
               if(obj instanceof MapContainer) {
                  count += ((MapContainer)obj).countVisible();
               } else {
                  ++count;
               }
            }
         }
      }

      return count;
   }

   /**
    * Depth-first search by identity through nested containers, stopping at the first match.
    */
   public final boolean containsObject(MapObject searchTarget) {
      Enumeration zIndices = this.zIndexes.elements();
      boolean found = false;

      while(zIndices.hasMoreElements() && !found) {
         Vector objectsAtZ = (Vector)this.objectsByZ.get(zIndices.nextElement());
         Enumeration collection = objectsAtZ.elements();

         while(collection.hasMoreElements() && !found) {
            MapObject obj = (MapObject)collection.nextElement();
            if(!(found = searchTarget == obj) && obj instanceof MapContainer) {
               found = ((MapContainer)obj).containsObject(searchTarget);
            }
         }
      }

      return found;
   }
}
