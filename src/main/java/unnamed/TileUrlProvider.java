package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapUrlProvider;

import javax.microedition.lcdui.Image;

/**
 * MapProvider that builds tile URLs for the Nokia Maps online services.
 * Every tile is reported as supported; cases where no pixels are available
 * are left to the map service.
 */
public final class TileUrlProvider extends MapUrlProvider {

    /**
     * This is resolved once, at class initialization, and shared by all instances.
     */
    private static final String baseUrl = ServiceUrls.forCurrentRegion().getTileUrl();
    private String queryParams;
    private final String layerName;
    private String version = "newest";
    
    /**
     * Creates a new TileUrlProvider instance.
     *
     * @param layerName the layer name string to use for fetching tiles
     * @param resolution the resolution (tile size) to use for fetching tiles
     * @param queryParams any additional query string parameters, may be empty
     */
    public TileUrlProvider(String layerName, int resolution, String queryParams) {
        // 86400000 ms is 24 hours. A positive validity period makes TileWorker read and write the
        // cache.
        super(resolution, 86400000L);
        this.layerName = layerName;
        this.queryParams = queryParams; 
        
        // queryParams must not be null. A non-empty value gets a "?" prefix; an empty one stays
        // empty.
        if ( queryParams.length() > 0 ) {
                this.queryParams = ("?" + queryParams);
        }
        
    }
    
    /**
     * Every tile is supported.
     * 
     * @param zoom zoom level
     * @param x tile column
     * @param y tile row
     * @return always true
     */
    public final boolean isTileSupported(int zoom, int x, int y) {
    	return true;
    }


    
    /** {@inheritDoc} */
    public final String getName() {
        return layerName.toString();
    }
    

    /** {@inheritDoc} */
    public final String getTileUrl(int zoom, int x, int y) {
        // For zoom 3, x 5, y 4 and resolution 256, the path after baseUrl is
        // "newest/L/3/5/4/256/png8" for layer L, followed by the query.
        StringBuffer buf = new StringBuffer(baseUrl);
        buf.append(version);
        buf.append("/");
        buf.append(layerName);
        buf.append("/");
        buf.append(zoom);
        buf.append("/");
        buf.append(x);
        buf.append("/");
        buf.append(y);
        buf.append("/");
        buf.append(this.getResolution());
        buf.append("/");
     
        String format = "png8";
        
        buf.append(format);
        buf.append(queryParams);
        
        String iso639Language = ApplicationContext.getInstance().getDefaultLanguage();
        if (iso639Language != null) {
            String language = LanguageMapper.map(iso639Language);
            // Languages the mapper does not know are sent as given. With no default language, no
            // lg parameter is added.
            if (language == null) {
                language = iso639Language;
            }
            buf.append((queryParams.length() > 0 ? "&lg=" : "?lg=") + language);
        }

        return buf.toString();
    }
    
    /** {@inheritDoc} */
    public final Image decode(byte[] data){ return Image.createImage(data, 0, data.length);}
    
}
