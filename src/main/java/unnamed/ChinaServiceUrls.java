/*
 * Supplies the fixed endpoint set that ServiceUrls.forCurrentRegion returns when the device is
 * judged to be in the China region. Each getter returns a constant string and the class holds no
 * state, so any instance gives the same answers.
 */
package unnamed;

public final class ChinaServiceUrls extends ServiceUrls {
    /**
     * @see unnamed.ServiceUrls#getTileUrl()
     */
    public final String getTileUrl()
    {
        // Ends with a slash, unlike the other values here, so a tile path appended to it needs no
        // leading separator.
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/maptile/"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getCopyrightUrl()
     */
    public final String getCopyrightUrl()
    {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/copyright/newest"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getInfoUrl()
     */
    public final String getInfoUrl()
    {
        // The query string is already begun here, so any extra parameter must be joined with '&'
        // rather than '?'.
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/info?output=json"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getLocationUrl()
     */
    public final String getLocationUrl()
    {
        // Same host as getGeocodeUrl: location and geocoding share one base here, given with no
        // trailing path.
        return "http://pr.geo.maps.svc.nokia.com.cn"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getRoutingUrl()
     */
    public final String getRoutingUrl()
    {
        return "http://pr.pek.mos.svc.maps.nokia.com.cn/rt"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getWhereUrl()
     */
    public final String getWhereUrl()
    {
        return "http://nose.svc.maps.nokia.com.cn/NOSe/json"; //$NON-NLS-1$
    }

    /**
     * @see unnamed.ServiceUrls#getGeocodeUrl()
     */
    public final String getGeocodeUrl()
    {
        return "http://pr.geo.maps.svc.nokia.com.cn"; //$NON-NLS-1$
    }
}
