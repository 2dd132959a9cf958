package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;

/**
 * Base of the map components: keeps the id, the version and the display the component is
 * attached to. Painting is left to the subclasses.
 */
public abstract class AbstractMapComponent implements MapComponent
{
    private final String id;
    private final String version;

    /** The display this component is attached to, null while detached. */
    protected MapDisplay display;

    /**
     * The id and version never change after construction; subclasses pass constants, e.g.
     * "BaseOverlay" and "1.0".
     */
    public AbstractMapComponent(String id, String version)
    {
        this.id = id;
        this.version = version;
    }

    public String getId()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }

    public void attach(MapDisplay display)
    {
        this.display = display;
    }

    public void detach(MapDisplay display)
    {
        // The argument is ignored: detaching from any display clears the field, so subclasses must
        // not use display afterwards.
        this.display = null;
    }

    /**
     * Does nothing: the subclasses read the display when they paint.
     */
    public void mapUpdated(boolean destroyed)
    {
    }

    /**
     * @return null: a component gets events only when it overrides this
     */
    public EventListener getEventListener()
    {
        return null;
    }
}
