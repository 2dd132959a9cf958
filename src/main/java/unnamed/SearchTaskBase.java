/*
 * Holds the state shared by search tasks: a connection, an optional bounding-box filter and an
 * active flag. SearchManagerImpl sets the flag before calling fetch and checks it to refuse
 * overlapping requests. Subclasses perform the fetch itself.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;

import java.io.IOException;

/**
 * Base for search tasks, contains the common functionality.
 */
public abstract class SearchTaskBase
{
    public MapDataReader connection;
    
    private boolean active;
    
    public GeoBoundingBox boundingBox;

    protected SearchTaskBase()
    {
        // A new task is idle, so the first search can start.
        active = false;
    }
    
    public abstract void fetch(int maxResults) 
            throws IOException;
    
    public final boolean isActive()
    {
        return active;
    }

    public final void setActive(boolean activeSearch)
    {
        active = activeSearch;
    }
    
    public final void setBoundingBox(GeoBoundingBox boundingBox)
    {
        this.boundingBox = boundingBox;
    }
}// end SearchTaskBase
