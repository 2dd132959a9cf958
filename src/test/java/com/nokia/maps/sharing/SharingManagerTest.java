package com.nokia.maps.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.Point;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;

import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import unnamed.ServiceUrls;

/**
 * Share URLs of SharingManager.getInstance(), each decoded back to what it carries.
 */
public class SharingManagerTest {

    /**
     * Offsets after HOME: 'H' at 0, position at 1 to 11, range at 12 and 13, "dk" at 14 and 15,
     * which makes 16 characters.
     */
    private static final String HOME = ServiceUrls.getMobileHomeUrl();
    /**
     * The 64 URL-safe characters; a character's index is its 6-bit value.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final SharingManager sharing = SharingManager.getInstance();

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start();
    }

    @Test
    public void mapUrlCarriesCentreAndViewRadius() {
        WideCanvas canvas = new WideCanvas();
        MapDisplay map = canvas.getMapDisplay();
        GeoCoordinate rio = new GeoCoordinate(-22.9068, -43.1729, 0);

        map.setZoomLevel(0, 0, 0);
        String url = sharing.getMapUrl(map);
        // A map URL ends right after those 16 characters.
        assertEquals(HOME.length() + 16, url.length());
        assertPosition(map.getCenter(), url);
        // At zoom 0 the range is exactly 20 × 10^6 m.
        assertEquals(2e7, range(url), 0);

        map.setCenter(rio);
        map.setZoomLevel(12, 0, 0);
        url = sharing.getMapUrl(map);
        assertEquals(HOME.length() + 16, url.length());
        assertPosition(rio, url);
        // Half the shorter side of the view, in metres, to the two digits the code keeps.
        GeoCoordinate topLeft = map.pixelToGeo(new Point(0, 0));
        GeoCoordinate bottomRight = map.pixelToGeo(new Point(map.getWidth(), map.getHeight()));
        double width = new GeoCoordinate(bottomRight.getLatitude(), topLeft.getLongitude(), 0).distanceTo(bottomRight);
        double height = new GeoCoordinate(topLeft.getLatitude(), bottomRight.getLongitude(), 0).distanceTo(bottomRight);
        double radius = Math.min(width, height) / 2;
        // The upper bound allows 0.1%, and the lower bound allows for the digits the encoding
        // drops.
        assertTrue(range(url) + " for " + radius, range(url) <= radius * 1.001 && range(url) > radius * 0.92);

        // A view wider than the world at zoom 1 (two tiles) shows all of it: the zoom 0 radius.
        map.setZoomLevel(1, 0, 0);
        canvas.resize(600, map.getHeight());
        assertEquals(2e7, range(sharing.getMapUrl(map)), 0);
    }

    private static final class WideCanvas extends MapCanvas {
        WideCanvas() {
            super(null);
        }

        void resize(int width, int height) {
            sizeChanged(width, height);
        }
    }

    @Test
    public void locationUrlCarriesPositionRangeAndTime() {
        Location location = new Location();
        GeoCoordinate position = new GeoCoordinate(-34.6037, -58.3816, 0);
        location.setDisplayPosition(position);

        String url = sharing.getLocationUrl(location, 30, 1500);
        assertPosition(position, url);
        assertEquals(1500, range(url), 0);
        // The three-argument call adds no "i" parameter.
        assertEquals("&t=30", url.substring(HOME.length() + 16));

        location.setDisplayPosition(new GeoCoordinate(52.5163, 13.3811, 0));
        url = sharing.getLocationUrl(location, 0, 5, true);
        assertPosition(location.getDisplayPosition(), url);
        assertEquals(5, range(url), 1e-9);
        assertEquals("&t=0&i=1", url.substring(HOME.length() + 16));

        // A range below one metre is sent as one.
        url = sharing.getLocationUrl(location, 7, 0, false);
        assertEquals(1, range(url), 1e-9);
        assertEquals("&t=7&i=0", url.substring(HOME.length() + 16));
    }

    @Test
    public void placeAndPoiUrls() {
        Place place = new Place();
        place.setPid("276u33db-8f1a");
        assertEquals(HOME + "p?pid=276u33db-8f1a&t=60", sharing.getPlaceUrl(place, 60, 1));

        GeoCoordinate[] pois = {new GeoCoordinate(-22.9711, -43.1822, 0), new GeoCoordinate(52.5176, 13.397, 0)};
        String url = sharing.getPoiUrl(pois, 14);
        assertTrue(url, url.startsWith(HOME + "poi?poi=") && url.endsWith("&t=14"));
        String[] parts = url.substring((HOME + "poi?poi=").length(), url.length() - "&t=14".length()).split(",");
        assertEquals(4, parts.length);
        for (int i = 0; i < pois.length; i++) {
            assertEquals(pois[i].getLatitude(), Double.parseDouble(parts[2 * i]), 0);
            assertEquals(pois[i].getLongitude(), Double.parseDouble(parts[2 * i + 1]), 0);
        }
    }

    /**
     * Checks the position code: 'H', then 11 characters of 6 bits holding signed 32-bit latitude and
     * longitude at 2^23 per degree and two zero bits, then the range and the fixed second scale "dk".
     */
    private static void assertPosition(GeoCoordinate expected, String url) {
        assertTrue(url, url.startsWith(HOME + "H"));
        BigInteger bits = BigInteger.ZERO;
        for (int i = 1; i <= 11; i++) {
            bits = bits.shiftLeft(6).or(BigInteger.valueOf(digit(url, i)));
        }
        // 11 characters of 6 bits give 66 bits. The two lowest must be zero, and dropping them
        // leaves latitude in the high 32 bits and longitude in the low 32.
        assertEquals(0, bits.intValue() & 3);
        bits = bits.shiftRight(2);
        // The int cast restores the sign. For example, -34.6037 is stored as about -290276875,
        // that is -34.6037 × 8388608.
        double latitude = (int) bits.shiftRight(32).longValue() / 8388608.0;
        double longitude = (int) bits.longValue() / 8388608.0;
        // One step of 1/8388608 is about 1.2e-7 degree, inside the 2e-7 tolerance.
        assertEquals(expected.getLatitude(), latitude, 2e-7);
        assertEquals(expected.getLongitude(), longitude, 2e-7);
        assertEquals("dk", url.substring(HOME.length() + 14, HOME.length() + 16));
    }

    /** The range after the position: 4-bit exponent and 7-bit mantissa in two characters. */
    private static double range(String url) {
        int a = digit(url, 12);
        int b = digit(url, 13);
        // The top 4 bits of a form a signed exponent: 0 to 7 stay as they are, and 8 to 15 become
        // -8 to -1. For example, 2e7 is mantissa 20 with exponent 6, and 1500 is mantissa 15 with
        // exponent 2.
        int exponent = ((a >> 1) ^ 8) - 8;
        int mantissa = ((a & 1) << 6) | b;
        return mantissa * Math.pow(10, exponent);
    }

    private static int digit(String url, int index) {
        int value = ALPHABET.indexOf(url.charAt(HOME.length() + index));
        assertTrue(url, value >= 0);
        return value;
    }
}
