/*
 * Builds shareable URLs on the current region's mobile home address, for a map view, a place, raw
 * points or a location. Positions are packed into a compact code. The code is a flag character, 11
 * characters of fixed-point latitude and longitude, then two scale pairs, each a 4-bit decimal
 * exponent and a 7-bit mantissa, all written with a 64-character alphabet.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;
import com.nokia.maps.sharing.SharingManager;

public final class SharingUrlBuilder extends SharingManager
{
    /**
     * The index into this array is a 6-bit value from 0 to 63, so each character carries six bits.
     */
    private static final char[] ALPHABET
        = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".
            toCharArray();

    public final String getMapUrl(MapDisplay map)
    {
        float radius;

        // A view that shows the whole world width (never wrapping) has bounds from -180 to 180,
        // which are 0 m apart, so it takes the zoom 0 radius.
        if (0 == map.getZoomLevel() || !((TileMapDisplay) map).viewport.isWrapping())
        {
            radius = 20666330;
        }
        else
        {
            TileMapDisplay mapDisplay = (TileMapDisplay) map;
            GeoBoundingBox viewport = mapDisplay.viewport.getViewBounds();
            GeoCoordinate tl = viewport.getTopLeft();
            GeoCoordinate br = viewport.getBottomRight();

            // Take half of the shorter side of the viewport
            double tmpLat = tl.getLatitude();
            tl.setLatitude(br.getLatitude());
            double width = tl.distanceTo(br);
            tl.setLatitude(tmpLat);
            tl.setLongitude(br.getLongitude());
            double height = tl.distanceTo(br);

            // Half of the shorter side: a view 4000 m wide and 6000 m high gives a radius of 2000
            // m.
            radius = (float) (Math.min(width, height) / 2.0);
        }

        return encodePosition(map.getCenter(), radius).toString();
    }

    public final String getPlaceUrl(Place place, int timeout,
                                    int marker)
    {
        StringBuffer url = new StringBuffer();
        url.append(ServiceUrls.forCurrentRegion().getMobileHomeUrl());
        url.append("p?pid=");
        url.append(place.getPid());
        // The result has the form <home>p?pid=<pid>&t=<timeout>.
        appendTime(url, timeout);
        return url.toString();
    }

    public final String getPoiUrl(GeoCoordinate[] poi, int timeout)
    {
        StringBuffer url = new StringBuffer();
        url.append(ServiceUrls.forCurrentRegion().getMobileHomeUrl());
        url.append("poi?poi=");
        // Two points give, for example, <home>poi?poi=1.0,2.0,3.0,4.0&t=60.
        appendPoints(url, poi);
        appendTime(url, timeout);
        return url.toString();
    }

    public final String getLocationUrl(Location loc, int timeout,
                                       int marker)
    {
        // The marker value is passed as the range, so it is encoded as the first scale pair.
        StringBuffer buf = encodePosition(loc.getDisplayPosition(), marker);
        appendTime(buf, timeout);
        return buf.toString();
    }

    public final String getLocationUrl(Location loc, int timeout,
                                       int marker, boolean fix)
    {
        StringBuffer buf = encodePosition(loc.getDisplayPosition(), marker);
        appendTime(buf, timeout);
        buf.append("&i=");
        // The flag is sent as i=1 for true or i=0 for false.
        buf.append(fix ? 1 : 0);
        return buf.toString();
    }

    private static StringBuffer encodePosition(GeoCoordinate position,
                                               float range)
    {
        StringBuffer url = new StringBuffer(ServiceUrls.forCurrentRegion().getMobileHomeUrl());
        double lat = position.getLatitude();
        double lng = position.getLongitude();
        // Location flag
        url.append(ALPHABET[7]);
        // Degrees are scaled by 2^23 into fixed-point ints, so 1.0 becomes 8388608. The casts
        // truncate toward zero.
        int ilat = (int)(lat * 0x00800000);
        int ilng = (int)(lng * 0x00800000);
        url.append(ALPHABET[(ilat >> 26) & 63]);
        url.append(ALPHABET[(ilat >> 20) & 63]);
        url.append(ALPHABET[(ilat >> 14) & 63]);
        url.append(ALPHABET[(ilat >> 8) & 63]);
        url.append(ALPHABET[(ilat >> 2) & 63]);
        // This character joins the low 2 bits of ilat with the top 4 bits of ilng, so the 64 bits
        // of the pair fill 11 characters. The last character carries ilng's low 4 bits shifted up
        // by 2.
        url.append(ALPHABET[((ilat << 4) & 48) | ((ilng >> 28) & 15)]);
        url.append(ALPHABET[(ilng >> 22) & 63]);
        url.append(ALPHABET[(ilng >> 16) & 63]);
        url.append(ALPHABET[(ilng >> 10) & 63]);
        url.append(ALPHABET[(ilng >> 4) & 63]);
        url.append(ALPHABET[(ilng << 2) & 60]);
        appendScale(url, range);
        // The second scale pair is 0, which is clamped to 1 and encoded as mantissa 100 with
        // exponent -2.
        appendScale(url, 0);
        return url;
    }

    private static void appendTime(StringBuffer url, int timeout)
    {
        url.append("&t=");
        url.append(timeout);
    }

    private static void appendScale(StringBuffer url, float scale)
    {
        // The clamp keeps the value within 1 to 1,270,000,000 before normalising.
        if (scale < 1)
        {
            scale = 1;
        }
        else if (scale > 1270000 * 1000)
        {
            scale = 1270000 * 1000;
        }

        byte exponent = 0;

        // The value is normalised so that the mantissa is at most 127, with the exponent kept
        // between -8 and 7. A scale of 2000 becomes 200 and then 20, giving exponent 2. A scale of
        // 1 goes up to 1000 at -3 and back down to 100 at -2.
        while (scale < 127 && exponent > -8)
        {
            scale *= 10;
            --exponent;
        }

        while (scale > 127 && exponent < 7)
        {
            scale /= 10;
            ++exponent;
        }

        // The cast drops any fraction. The mantissa fits in 7 bits, bit 6 goes into the first
        // character and the low 6 bits into the second.
        byte mantissa = (byte)scale;

        // exponent & 15 stores the exponent as 4-bit two's complement, so -2 becomes 14.
        url.append(ALPHABET[((exponent&15) << 1) | ((mantissa >> 6) & 1)]);
        url.append(ALPHABET[mantissa & 63]);
    }

    private static void appendPoints(StringBuffer buf, GeoCoordinate[] poi)
    {
        boolean first = true;

        // Points are written as decimal latitude,longitude pairs separated by commas; an empty
        // array appends nothing.
        for (int i = 0; i < poi.length; i++)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                buf.append(',');
            }

            GeoCoordinate point = poi[i];
            buf.append(point.getLatitude());
            buf.append(',');
            buf.append(point.getLongitude());
        }
    }
}// end SharingUrlBuilder
