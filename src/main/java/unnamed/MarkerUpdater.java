package unnamed;

import com.nokia.maps.map.MapObject;

/**
 * Listener notified when a {@link com.nokia.maps.map.MapObject}
 * has changed visually.
 *
 * <p>Used by markers to signal that they need to be re-rendered --
 * for example after a color or visibility change.</p>
 */
public interface MarkerUpdater {

    /**
     * Called when a registered object has visually changed.
     *
     * @param mo the changed {@link MapObject}
     */
	public void onObjectChanged(MapObject mo);

}
