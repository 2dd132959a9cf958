/*
 * Supplies the default endpoint set that ServiceUrls.forCurrentRegion returns when neither the
 * application context nor any SIM property marks the device as in China. Each getter returns a
 * fixed string shaped like the China set, so callers can swap sets without other changes.
 */
package unnamed;

public final class OviServiceUrls extends ServiceUrls {
    /**
     * @see unnamed.ServiceUrls#getTileUrl()
     */
    public final String getTileUrl() {
        // Ends with a slash, unlike the other values here, so a tile path appended to it needs no
        // leading separator.
        return "http://maptile.maps.svc.ovi.com/maptiler/v2/maptile/"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getCopyrightUrl()
     */
    public final String getCopyrightUrl()
    {
        return "http://maptile.maps.svc.ovi.com/maptiler/v2/copyright/newest"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getInfoUrl()
     */
    public final String getInfoUrl()
    {
        return "http://maptile.maps.svc.ovi.com/maptiler/v2/info?output=json"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getLocationUrl()
     */
    public final String getLocationUrl()
    {
        // Same host as getGeocodeUrl, given as a bare base with no trailing path.
        return "http://loc.desktop.maps.svc.ovi.com"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getRoutingUrl()
     */
    public final String getRoutingUrl()
    {
        // Keeps the same "/rt" path as the China routing URL; only the host differs.
        return "http://route.desktop.mos.svc.ovi.com/rt"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getWhereUrl()
     */
    public final String getWhereUrl()
    {
        return "http://where.desktop.mos.svc.ovi.com/json"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getGeocodeUrl()
     */
    public final String getGeocodeUrl()
    {
        return "http://loc.desktop.maps.svc.ovi.com"; //$NON-NLS-1$
    }
}
