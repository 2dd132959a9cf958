/*
 * Defines the endpoints a client needs and picks the concrete set for the device's region.
 * forCurrentRegion returns a new China set when the application context says so, or when any of
 * three SIM system properties equals one of four listed codes, and the default set otherwise. Two
 * further endpoints are static and are the same for every region.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public abstract class ServiceUrls {
    public abstract String getTileUrl();

    public abstract String getCopyrightUrl();

    public abstract String getInfoUrl();

    public abstract String getLocationUrl();

    public abstract String getRoutingUrl();

    public abstract String getWhereUrl();

    public abstract String getGeocodeUrl();

    /**
     * Tried in order; a property that is not defined gives null and is skipped, and the first
     * match decides.
     */
    private static String[] SIM_MNC_PROPERTIES = { "com.nokia.mid.mnc", //$NON-NLS-1$
            "com.nokia.multisim.mnc.sim1", //$NON-NLS-1$
            "com.nokia.multisim.mnc.sim2" //$NON-NLS-1$
    };

    /**
     * Compared case-insensitively with the whole property value, so a value with any extra
     * characters does not match.
     */
    private static String[] CHINA_MCCS = { "454", "455", "460", "461" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static String getMobileHomeUrl()
    {
        return "http://m.nokia.me/"; //$NON-NLS-1$
    }

    public static String getTrafficTileUrl() {
        return "http://stg.loupe.lbsp.navteq.com/httm-traffic-tile-renderer-service/6.0/quadkeytraffic.jsp?quadkey="; //$NON-NLS-1$
    }

    public static ServiceUrls forCurrentRegion() {
        boolean isInChina = false;
         if (ApplicationContext.getInstance().isChina()) {
            isInChina = true;
        } else {
            // Example: with the first two properties unset and the third equal to "460", the inner
            // loop finds a match and the China set is chosen.
            for (int i = 0; i < SIM_MNC_PROPERTIES.length; i++) {
                String prop = System.getProperty(SIM_MNC_PROPERTIES[i]);
                boolean found = false;
                for (int j = 0; j < CHINA_MCCS.length; j++) {
                    if ((null != prop) && (prop.equalsIgnoreCase(CHINA_MCCS[j]))) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    isInChina = true;
                    break;
                }
            }
        }
        if (isInChina) {
            return new ChinaServiceUrls();
        } else {
            return new OviServiceUrls();
        }
    }

}
