package unnamed;

import com.nokia.maps.map.MapProvider;

/**
 * A request for a map tile from a {@link MapProvider}.
 */
public final class MapRequest {

    /**
     * TileWorker passes tileX, tileY and zoom unchanged to provider.get.
     */
    public MapProvider provider;
    public int tileX;
    public int tileY;
    public int zoom;

    public MapRequest(MapProvider provider,
            int tx, int ty, int z) {
        this.provider = provider;
        this.tileX = tx;
        this.tileY = ty;
        this.zoom = z;
    }
}
