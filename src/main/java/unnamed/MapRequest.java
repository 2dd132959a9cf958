package unnamed;

import com.nokia.maps.map.MapProvider;

/**
 * A request for a map tile from a {@link MapProvider}.
 */
public final class MapRequest {

    /**
     * TileWorker passes zoom, tileX and tileY unchanged to provider.get.
     */
    public MapProvider provider;
    public int zoom;
    public int tileX;
    public int tileY;

    public MapRequest(MapProvider provider,
            int zoom, int tileX, int tileY) {
        this.provider = provider;
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
    }
}
