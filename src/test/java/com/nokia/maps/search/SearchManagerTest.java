package com.nokia.maps.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * Geocoding, reverse geocoding and place search through SearchManager.getInstance(), answered by
 * the stand-in services from stubs/gazetteer.csv.
 */
public class SearchManagerTest {

    private static final double EPS = 1e-6;

    private final SearchManager search = SearchManager.getInstance();

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.start();
    }

    @After
    public void resetManager() {
        search.setListener(null);
        search.setMaxResults(Integer.MAX_VALUE);
    }

    private static GeoBoundingBox box(double top, double left, double bottom, double right) {
        return new GeoBoundingBox(new GeoCoordinate(top, left, 0), new GeoCoordinate(bottom, right, 0));
    }

    private static void assertPosition(double lat, double lon, GeoCoordinate c) {
        assertEquals(lat, c.getLatitude(), EPS);
        assertEquals(lon, c.getLongitude(), EPS);
    }

    private static void assertUnterDenLinden77(Location l) {
        assertPosition(52.5163, 13.3811, l.getDisplayPosition());
        Address a = l.getAddress();
        assertEquals("Unter den Linden", a.getStreet());
        assertEquals("77", a.getHouseNumber());
        assertEquals("10117", a.getPostalCode());
        assertEquals("Berlin", a.getCity());
        assertEquals("DEU", a.getCountryCode());
    }

    @Test
    public void geocodeByTextReturnsTheGazetteerLocation() {
        // Spaces and the comma go through UrlBuilder.encode into obloc.
        search.geocode("Unter den Linden 77, Berlin", null);
        Location[] found = search.getLocations();
        assertEquals(1, found.length);
        assertEquals("Unter den Linden 77, 10117 Berlin, Germany", found[0].getLabel());
        assertUnterDenLinden77(found[0]);
        assertNull(found[0].getMapView());

        // Byte 0x0F must go out as %0F (the stand-in trims it off), not as "null".
        search.geocode("Berlin\u000F", null);
        found = search.getLocations();
        assertEquals(4, found.length);
        assertEquals("Berlin, Germany", found[0].getLabel());
        assertPosition(52.52, 13.405, found[0].getDisplayPosition());
        // A city comes with its map view (the optional boundingBox of the response).
        GeoBoundingBox view = found[0].getMapView();
        assertNotNull(view);
        assertPosition(52.62, 13.255, view.getTopLeft());
        assertPosition(52.42, 13.555, view.getBottomRight());
    }

    @Test
    public void geocodeByAddressReturnsTheGazetteerLocations() {
        // The fields have spaces; unencoded, the request line ends at "city=Rio".
        Address address = new Address();
        address.setCountryCode("BRA");
        address.setCity("Rio de Janeiro");
        address.setStreet("Avenida Atlantica");
        address.setHouseNumber("1702");
        search.geocode(address, null);

        Location[] found = search.getLocations();
        assertEquals(2, found.length);
        assertEquals("Avenida Atlantica 1702, 22021-001 Rio de Janeiro, Brazil", found[0].getLabel());
        assertPosition(-22.9711, -43.1822, found[0].getDisplayPosition());
        Address a = found[0].getAddress();
        assertEquals("Avenida Atlantica", a.getStreet());
        assertEquals("1702", a.getHouseNumber());
        assertEquals("22021-001", a.getPostalCode());
        assertEquals("Copacabana", a.getDistrict());
        assertEquals("Rio de Janeiro", a.getCity());
        assertEquals("Rio de Janeiro", a.getState());
        assertEquals("BRA", a.getCountryCode());
        assertTrue(found[1].getLabel().startsWith("Copacabana Grill, "));
    }

    @Test
    public void reverseGeocodeReturnsTheNearestAddressFirst() {
        search.geocode("Madrid", null);
        search.reverseGeocode(new GeoCoordinate(52.5164, 13.3812, 0));

        // getLocations follows the last location search: now the reverse one.
        Location[] found = search.getLocations();
        assertTrue(found.length > 1);
        assertUnterDenLinden77(found[0]);
    }

    @Test
    public void placeSearchReturnsMatchingPlacesInTheArea() {
        // The stand-in finds three cafes (Vienna, New York, Sydney), nearest to Vienna first; the
        // area keeps the one in Vienna.
        search.search(box(48.3, 16.2, 48.1, 16.5), "cafe");

        Place[] places = search.getPlaces();
        assertEquals(1, places.length);
        Place p = places[0];
        assertEquals("Cafe Central", p.getName());
        assertTrue(p.getPid().startsWith("p"));
        assertArrayEquals(new String[] {"cafe", "restaurant"}, p.getCategories());
        assertEquals(1, p.getLocations().length);
        Location l = p.getLocations()[0];
        assertEquals("Cafe Central, Vienna", l.getLabel());
        assertPosition(48.2104, 16.3655, l.getDisplayPosition());
        assertEquals("Herrengasse", l.getAddress().getStreet());
        assertEquals("14", l.getAddress().getHouseNumber());
        assertEquals("Vienna", l.getAddress().getCity());
        assertEquals("AUT", l.getAddress().getCountryCode());
        Contact c = p.getContact();
        assertEquals("+43 1 5550101", c.getPhone());
        assertEquals("info@cafe-central.example", c.getEmail());
        assertEquals("http://cafe-central.example", c.getUrl());
        assertEquals("+43 1 5550102", c.getFax());
    }

    @Test
    public void placeSearchByTypesKeepsOnlyThoseTypes() {
        // Western Europe holds a cafe, two museums and two hotels; the cafe is left out.
        search.placeSearch(new String[] {"museum", "hotel"}, box(60, -12, 35, 20));

        Place[] places = search.getPlaces();
        String[] names = new String[places.length];
        for (int i = 0; i < places.length; i++) {
            names[i] = places[i].getName();
        }
        assertArrayEquals(new String[] {"Baker Street Museum", "Linden Museum", "Hotel Gran Via", "Hotel Liberdade"},
                names);
    }

    @Test
    public void boundingBoxFilterDropsGeocodeResultsOutsideIt() {
        // "Berlin" matches the city, two streets and a museum; the box holds one street and the museum.
        GeoBoundingBox mitte = box(52.53, 13.37, 52.51, 13.40);
        search.geocode("Berlin", mitte);

        Location[] found = search.getLocations();
        assertEquals(2, found.length);
        assertUnterDenLinden77(found[0]);
        assertPosition(52.5176, 13.3970, found[1].getDisplayPosition());

        // The filter holds for one search only.
        search.geocode("Berlin", null);
        assertEquals(4, search.getLocations().length);
    }

    @Test
    public void setMaxResultsLimitsTheCount() {
        search.setMaxResults(2);

        search.geocode("Berlin", null);
        Location[] found = search.getLocations();
        assertEquals(2, found.length);
        assertEquals("Berlin, Germany", found[0].getLabel());
        assertUnterDenLinden77(found[1]);

        assertThrows(IllegalArgumentException.class, () -> search.setMaxResults(0));
        assertEquals(2, search.getMaxResults());
    }

    @Test
    public void withListenerResultsAndErrorsArriveThroughIt() throws Exception {
        final AtomicInteger finished = new AtomicInteger();
        final AtomicInteger cleared = new AtomicInteger();
        final AtomicReference<Place[]> seen = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicReference<Thread> caller = new AtomicReference<>();
        search.setListener(new SearchListener() {
            public void searchRequestFinished(SearchManager manager) {
                caller.set(Thread.currentThread());
                seen.set(manager.getPlaces());
                finished.incrementAndGet();
            }

            public void searchRequestError(SearchManager manager, Throwable err) {
                error.set(err);
            }

            public void searchResponseCleared(SearchManager manager) {
                cleared.incrementAndGet();
            }
        });

        search.placeSearch("hotel", new String[] {"hotel"}, box(40.5, -3.8, 40.3, -3.6));
        assertTrue(Emulator.waitFor(() -> finished.get() == 1));
        assertTrue(caller.get() != Thread.currentThread());
        assertEquals(1, seen.get().length);
        assertEquals("Hotel Gran Via", seen.get()[0].getName());
        assertArrayEquals(new String[] {"hotel", "restaurant"}, seen.get()[0].getCategories());
        assertNull(seen.get()[0].getContact());

        // A failure does not throw to the caller; the listener gets it.
        search.geocode("Atlantis", null);
        assertTrue(Emulator.waitFor(() -> error.get() != null));
        assertTrue(error.get() instanceof ServiceError);
        assertEquals(1, finished.get());

        search.clear();
        assertEquals(1, cleared.get());
        assertEquals(0, search.getPlaces().length);
        assertEquals(0, search.getLocations().length);
    }

    @Test
    public void badRequestsFailAsTheCodeSays() {
        // No match: ServiceError, and the manager is free again afterwards.
        ServiceError none = assertThrows(ServiceError.class, () -> search.geocode("Atlantis", null));
        assertEquals(ServiceError.SYSTEM_ERROR, none.getType());

        assertThrows(IllegalArgumentException.class, () -> search.geocode((Address) null, null));

        // Invalid areas: bottom above top, not a bounding box, none for a place search.
        GeoBoundingBox upsideDown = new GeoBoundingBox();
        upsideDown.setTopLeft(new GeoCoordinate(52, 13, 0));
        upsideDown.setBottomRight(new GeoCoordinate(53, 14, 0));
        assertThrows(IllegalArgumentException.class, () -> search.geocode("Berlin", upsideDown));
        GeoArea notABox = new GeoArea() {
            public boolean contains(GeoCoordinate coord) {
                return true;
            }

            public boolean isEmpty() {
                return false;
            }

            public boolean isValid() {
                return true;
            }
        };
        assertThrows(IllegalArgumentException.class, () -> search.geocode("Berlin", notABox));
        assertThrows(IllegalArgumentException.class, () -> search.search(null, "cafe"));
    }

    @Test
    public void secondSearchWhileOneRunsIsRejected() {
        // The filter's contains() is called while the geocode response is read, i.e. while the
        // search runs.
        final AtomicReference<RuntimeException> second = new AtomicReference<>();
        GeoBoundingBox probe = new GeoBoundingBox(new GeoCoordinate(53, 13, 0), new GeoCoordinate(52, 14, 0)) {
            public boolean contains(GeoCoordinate c) {
                if (second.get() == null) {
                    try {
                        search.reverseGeocode(c);
                        second.set(new RuntimeException("second search accepted"));
                    } catch (RuntimeException e) {
                        second.set(e);
                    }
                }
                return super.contains(c);
            }
        };
        search.geocode("Berlin", probe);

        assertTrue(String.valueOf(second.get()), second.get() instanceof IllegalStateException);
        assertEquals(4, search.getLocations().length);
        search.reverseGeocode(new GeoCoordinate(52.5164, 13.3812, 0));
        assertUnterDenLinden77(search.getLocations()[0]);
    }
}
