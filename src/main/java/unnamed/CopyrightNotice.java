package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents copyright notice work.
 */
public final class CopyrightNotice {
    private Hashtable entriesByName = new Hashtable();
    /**
     * Null until selectEntries succeeds, and reset to null at the start of each call, so
     * updateNotice needs a prior successful selectEntries or it throws NullPointerException.
     */
    private Vector currentEntries;
    /**
     * Rebuilt by every updateNotice call and read by drawNotice; when it is empty, drawNotice
     * draws only the logo.
     */
    private String notice = "";
    /**
     * Both zoom limits stay at -1 if the metadata has no zoomLevels element or it lacks min or
     * max.
     */
    private int maxZoom = -1;
    private int minZoom = -1;
    /**
     * Scheme ids in the order they appear in the metadata; getScheme and getSchemeCount index into
     * this list.
     */
    private Vector schemes = new Vector();
    /**
     * Image.createImage decodes these bytes into the logo field when each instance is created.
     */
    private static final byte[] logoData = new byte[]{
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
        0, 0, 0, 46, 0, 0, 0, 9, 8, 6, 0, 0, 0, 77, 16, 30,
        -71, 0, 0, 0, 1, 115, 82, 71, 66, 0, -82, -50, 28, -23, 0, 0,
        0, 4, 103, 65, 77, 65, 0, 0, -79, -113, 11, -4, 97, 5, 0, 0,
        3, 30, 73, 68, 65, 84, 56, 79, -99, 84, 91, 72, -45, 81, 24, 95,
        16, -8, 46, 69, 73, -112, -43, -117, -40, 75, -67, 6, -35, -61, 10, -76,
        -94, 48, 48, 122, 40, 48, 123, -24, -95, -96, -62, -120, -94, -96, -24, 45,
        -70, -104, 98, 100, 37, 104, -38, 93, -84, -51, 77, -106, -51, -16, 50, -74,
        92, -108, -41, 44, 54, 55, 115, -50, 57, -73, 108, -1, 93, -2, -101, -69,
        124, -99, -33, -87, 115, -104, -50, -105, 58, -16, -29, 127, -50, 119, -3, 125,
        -25, -1, -99, 79, -29, 114, -71, 40, 22, -117, 73, 68, -93, 81, -22, -17,
        -17, 39, -74, 52, 12, 75, -68, 94, -81, -44, -39, -19, 118, 2, -30, -15,
        56, 69, -43, 57, -6, 21, -118, 73, -32, 12, -71, -61, -31, -32, 54, 34,
        102, 32, 16, 64, -84, -100, -123, 121, -96, 87, 20, -123, 82, -87, 20, -57,
        -60, -60, -124, -56, -87, 25, 25, 25, 81, 51, 57, -71, -35, 110, -46, -21,
        -11, 37, 127, 57, -127, -105, 70, 3, -89, -68, -35, -43, 18, -21, 75, 31,
        -46, 15, 111, -112, 44, 22, 11, 25, -115, 70, -74, 87, -92, 14, -111, 95,
        -68, 27, -91, 117, -5, -17, 83, -18, -114, -69, 89, -128, 28, 122, -84, 53,
        37, -75, 28, -97, 71, -89, 9, -119, -45, 105, -94, 43, -75, -35, 92, 86,
        112, -88, -114, -38, -70, -19, -36, 78, -60, 1, 15, -83, 86, 75, -99, -99,
        -99, -92, -58, 18, -76, -23, 120, -93, -116, -47, -6, -31, 59, -79, 98, -90,
        -104, 110, -87, 32, -49, -119, 11, -25, -68, 61, -43, 124, -65, -3, 100, 51,
        41, -95, 40, -11, -10, -10, -46, -8, 84, 80, -22, -111, 104, 91, 69, 51,
        63, 23, -97, 126, 73, 71, 47, 107, 37, 112, -122, 28, -6, 76, 66, 125,
        -61, 83, 20, 79, 36, -87, -30, -70, -127, -21, 65, -6, -29, -80, -121, 124,
        62, 31, -65, 105, -111, 59, -51, 42, 3, 113, -113, -57, 67, -73, -101, -5,
        -72, 92, -16, -39, 120, -92, -98, -108, 112, -108, 76, 38, 83, -27, -94, -60,
        95, -67, -1, 38, 3, 33, 17, -38, 102, 33, 113, 4, 92, -75, -73, -122,
        18, -116, -52, -28, -28, -92, 68, 50, -103, -30, 114, -24, 51, -119, -101, -6,
        -58, -23, -64, -39, -41, -14, 66, -36, -45, 10, 5, -125, 65, 50, 24, 12,
        89, -60, -69, -70, -70, -56, -9, 51, 66, -85, -117, 107, -71, -67, -47, -30,
        36, 116, 0, -10, 119, -102, 109, -28, 116, 58, -43, -10, -10, -10, 92, -39,
        42, -94, 106, 36, -68, -15, -56, 44, -55, 87, 61, -5, -76, 40, 113, -4,
        110, 20, -123, 27, 18, 64, 79, 66, -66, -112, 120, -39, -59, 55, 50, 94,
        -121, -43, -59, -117, 26, 24, 24, -32, 126, -103, 55, 14, -7, -52, -52, 12,
        -99, -71, -39, -63, -19, -31, -121, -43, -96, 27, -30, -25, 124, 86, 12, -118,
        -22, -23, -23, 105, -56, 34, -114, -33, 21, 10, -123, -23, -40, -43, 54, 110,
        -68, 108, 103, 21, -43, -65, 29, -100, -41, 42, -1, 122, -29, 104, -107, 107,
        117, -67, 60, -58, -118, -94, 123, -44, -40, 54, -60, 9, 51, 2, 89, -60,
        7, -19, 51, 60, 39, 108, -73, -108, 55, 81, 105, 101, 43, 29, 60, -33,
        34, -13, -97, -69, 101, 34, 54, 44, -46, 58, -99, -82, 112, 94, -113, 35,
        32, 30, -121, 18, 86, 89, -97, 63, -27, 14, 43, -117, -2, -12, -67, -72,
        -55, -1, -23, 113, 85, 85, -23, 65, -53, 23, 73, -22, 82, 77, 23, -101,
        74, 49, -10, 96, -45, -13, 98, -117, -106, -38, 80, -10, -104, -118, 78, 61,
        -105, -40, 122, -94, -119, -37, 45, -33, 85, 69, 95, -99, 126, -78, -39, 108,
        -42, 44, -30, -8, -123, 86, -85, -107, -48, -117, -123, 127, -5, 43, -109, 56,
        -90, -58, -38, 125, -117, 79, 21, -56, -59, 84, 17, 62, -72, 113, -77, -39,
        76, -31, 112, -104, 48, 29, 48, -63, -96, 59, 124, -95, -107, -108, 72, 92,
        18, -41, -9, 56, 36, 57, -57, -60, 44, 69, 34, 17, -14, -5, -3, 28,
        49, 54, 102, 55, -105, 63, -111, 126, 24, -79, 26, -52, -49, -59, 102, 41,
        -6, 112, 110, 110, 78, -22, 96, -125, 89, 60, 54, 54, -58, -25, -11, -84,
        -94, -46, 116, 32, 34, -127, 51, -28, -20, 1, 113, -120, -104, 120, -120,
        108, -27, 48, -28, 103, -50, 109, -24, 19, -119, -124, -76, 75, 38, -109, 114,
        31, 10, -123, -32, 83, 32, 38, 8, -5, 22, -29, 13, -119, -104, -32, -16,
        27, 95, -43, -61, -43, -33, -45, 107, -38, 0, 0, 0, 0, 73, 69, 78,
        68, -82, 66, 96, -126
    };
    /* Legal copyright logo */
    private Image logo = Image.createImage(logoData, 0, logoData.length);

    /**
     * Constructs new copyright notice object.
     */
    public CopyrightNotice() {
        // Both resources are read synchronously inside the constructor, so construction blocks on
        // reading and fails with a RuntimeException if either read throws IOException.
        parseMetadata(ServiceUrls.forCurrentRegion().getInfoUrl());
        parseEntries(ServiceUrls.forCurrentRegion().getCopyrightUrl());
    }

    final int getMinZoom() {
        return minZoom;
    }

    final int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Selects single map scheme copyright.
     *
     * @param id unique id of a map scheme.
     */
    public final void selectEntries(String id) {
        // The scheme is the text before the first '.', e.g. "normal.day" gives "normal"; an id
        // without '.' makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
        String scheme = id.substring(0, id.indexOf('.'));
        Enumeration e = entriesByName.keys();

        // Cleared first so that a failed lookup leaves no earlier selection in place behind the
        // exception.
        currentEntries = null;

        while (e.hasMoreElements() && (currentEntries == null)) {
            String key = (String) e.nextElement();

            // A key matches if it occurs anywhere inside the scheme, not only on equality; when
            // several keys match, Hashtable enumeration order decides which list wins, because the
            // loop stops at the first match.
            if ((scheme.indexOf(key) != -1)) {
                currentEntries = (Vector) entriesByName.get(key);
            }
        }

        if (currentEntries == null) {
            throw new IllegalArgumentException("no copyright");
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getSchemeCount() - 1.
     */
    final String getScheme(int index) {
        return (String) schemes.elementAt(index);
    }

    private void parseMetadata(String fileName) {
        MapDataReader stream = new MapDataReader();

        try {
            stream.open(fileName);

            JsonReader in = new JsonStreamReader(stream.openInputStream());

            in.expect(62);

            // Discards every token up to and including the next token 62 before the metadata
            // elements are read.
            while (in.next() != 62) {
                ;
            }

            // For all metadata elements
            while (in.next() != 60) {
                // Each metadata element is entered by skipping to token 62 and reading its name;
                // the outer loop ends at token 60.
                in.skipTo(62);

                String metadataName = in.name();

                // Only min and max are stored; any other names inside zoomLevels are passed over
                // by next() without their values being read.
                if ("zoomLevels".equals(metadataName)) {
                    // For all zoom levels
                    while (in.next() != 60) {
                        String n = in.name();

                        if ("min".equals(n)) {
                            minZoom = in.readInt();
                        } else if ("max".equals(n)) {
                            maxZoom = in.readInt();
                        }
                    }
                } else if ("schemes".equals(metadataName)) {
                    // For Each scheme
                    while (in.next() != 60) {
                        String n = in.name();

                        // Only the id text is kept; the inner loop then drops the scheme's
                        // remaining tokens up to token 60, and the next() after it consumes one
                        // more token.
                        if ("id".equals(n)) {
                            String id = in.readText();
                            schemes.addElement(id);
                        }

                        // Skip the remaining properties
                        while (in.next() != 60) {
                            ;
                        }

                        in.next();
                    }
                } else if ("maps".equals(metadataName)) {
                    // For all map instances
                    while (in.next() != 60) {
                        // Skip the instance elements
                        while (in.next() != 60) {
                            ;
                        }
                    }

                    in.next();
                } else if ("resolutions".equals(metadataName)) {
                    // For all resolutions
                    while (in.next() != 60) {
                        // Skip the resolution elements
                        while (in.next() != 60) {
                            ;
                        }
                    }

                    in.next();
                } else if ("formats".equals(metadataName)) {
                    // For all formats
                    while (in.next() != 60) {
                        // Skip the format elements
                        while (in.next() != 60) {
                            ;
                        }
                    }

                    in.next();
                }
            }
        } catch (IOException e) {
            // The original IOException is dropped and only this fixed message is reported.
            throw new RuntimeException("Copyright not available.");
        } finally {
            // Runs on both success and failure, so the reader is closed even when parsing throws.
            stream.close();
        }
    }

    /**
     * Returns number of schemes for which the copyright information has been
     * set.
     *
     * @return number of valid map schemes.
     */
    public final int getSchemeCount() {
        return schemes.size();
    }

    /**
     * Updates copyright notice for requested zoom level, for specified
     * geographic area.
     *
     * @param projection map projection
     */
    public final void updateNotice(MapProjection projection) {
        GeoBoundingBox box = projection.getViewBounds();
        // Reset so labels from an earlier view do not carry over.
        notice = "";

        for (int i = 0; i < currentEntries.size(); i++) {
            CopyrightEntry entry = (CopyrightEntry) currentEntries
                    .elementAt(i);

            if ((projection.zoom < entry.minLevel) || (projection.zoom
                    > entry.maxLevel)) {
                continue;
            }

            // Boxes are null only when the entry had no "boxes" key, and such an entry applies
            // everywhere.
            if (entry.boxes == null) {
                // Always applicable
                appendLabel(entry);
                continue;
            }

            // Check whether the copyright entry applies to at least one of the
            // specified bounding boxes
            for (int j = 0; j < entry.boxes.size(); j++) {
                GeoBoundingBox gb = (GeoBoundingBox) entry.boxes.elementAt(j);

                // The break adds the label once even when several of the entry's boxes intersect
                // the view; two separate entries with the same label still add it twice.
                if (gb.intersects(box)) {
                    appendLabel(entry);
                    break;
                }
            }
        }
    }

    private void appendLabel(CopyrightEntry entry) {
        // The separator goes only between labels, so "A" then "B" gives "A, B".
        if (notice.length() > 0) {
            notice += ", ";
        }

        notice += entry.label;
    }

    /**
     * Draws value of copyright notice.
     *
     * @param graphics graphics object.
     * @param projection map projection
     */
    public final void drawNotice(Graphics graphics, MapProjection projection) {
        Font holdFont = graphics.getFont();
        final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        int fontHeight = font.getHeight();
        // Text lines are drawn bottom-up, starting at the view height and moving up one font
        // height per line.
        int currentY = projection.viewHeight; // Bottom
        // Leaves a 2-pixel margin on each side of the clip width.
        int maxWidth = graphics.getClipWidth() - 2 - 2;
        String temp = notice;

        graphics.setFont(font);

        while ((temp != null) && (temp.length() > 0)) {
            int commaIndex = 0;
            String atom = temp;
            String remaining = temp;

            // Looks for a comma-separated tail that fits the width; each pass keeps the text from
            // the next comma on. When no further comma remains, the last tail is used as it is.
            int nextComma;
            // Example: if "A, B, C" is too wide, commaIndex moves to the first comma and atom
            // becomes ", B, C"; if that is still too wide, it moves on and atom becomes ", C". A
            // tail that is still too wide with no comma left is drawn anyway.
            while ((atom.length() > commaIndex) && (font.stringWidth(atom)
                    > maxWidth) && ((nextComma = remaining.indexOf(',',
                                             commaIndex + 1)) > 0)) {
                commaIndex = nextComma;
                atom = remaining.substring(commaIndex);
            }

            atom = atom.trim();

            // substring(commaIndex) keeps the comma at the start of the tail, so it is removed
            // here along with the space after it.
            if (0 == atom.indexOf(',')) {
                atom = atom.substring(1);
                atom = atom.trim();
            }

            // The string is drawn twice: first at (3, currentY), then in white at (2, currentY -
            // 1), so the first copy shows one pixel right and below the white text.
            graphics.setColor(0x124191);
            graphics.drawString(atom, 3, currentY, Graphics.LEFT | Graphics
                    .BOTTOM);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(atom, 2, currentY - 1, Graphics.LEFT
                    | Graphics.BOTTOM);
            currentY -= fontHeight;

            // The text before the drawn tail becomes the next line's input, e.g. "A, B, C" with
            // tail ", C" leaves "A, B"; if no comma was used, the whole string was drawn and the
            // loop ends.
            if (commaIndex > 0) {
                temp = temp.substring(0, commaIndex);
            } else {
                temp = "";
            }
        }

        // The caller's font is restored before the logo is drawn; currentY has already moved past
        // the last text line, so the logo sits above the topmost line.
        graphics.setFont(holdFont);
        graphics.drawImage(logo, 2, currentY - 1, Graphics.LEFT | Graphics
                .BOTTOM);
    }

    private void parseEntries(String fileName) {
        MapDataReader stream = new MapDataReader();

        try {
            stream.open(fileName);

            JsonReader in = new JsonStreamReader(stream.openInputStream());

            in.expect(62);

            // Each top-level element is a name followed by a list of entries; both loops end at
            // token 60.
            while (in.next() != 60) {
                String name = in.name();
                Vector v = new Vector();

                // For all copyright entries
                while (in.next() != 60) {
                    in.skipTo(62);

                    // This constructor gives defaults of the full int zoom range, an empty label
                    // and null boxes, so missing keys keep those values.
                    CopyrightEntry entry = new CopyrightEntry(this);

                    while (in.next() != 60) {
                        String n = in.name();

                        if ("minLevel".equals(n)) {
                            entry.minLevel = in.readInt();
                        } else if ("maxLevel".equals(n)) {
                            entry.maxLevel = in.readInt();
                        } else if ("label".equals(n)) {
                            entry.label = in.readText();
                        } else if ("alt".equals(n)) {
                            // Ignore
                            continue;
                        } else if ("boxes".equals(n)) {
                            // Replaces the null default, which makes the entry apply only where
                            // one of these boxes intersects the view.
                            entry.boxes = parseBoxes(in);
                        }
                    }

                    v.addElement(entry);
                }

                // A name that appears twice replaces the earlier list.
                entriesByName.put(name, v);
            }
        } catch (IOException e) {
            throw new RuntimeException("Copyright not available.");
        } finally {
            stream.close();
        }
    }

    private static Vector parseBoxes(JsonReader in) throws IOException {
        Vector result = new Vector();

        while (in.next() != 60) {
            // Each box is four numbers, each preceded by token 58, and the box is closed by token
            // 60.
            in.expect(58);

            double lat1 = in.readDouble();

            in.expect(58);

            double lon1 = in.readDouble();

            in.expect(58);

            double lat2 = in.readDouble();

            in.expect(58);

            double lon2 = in.readDouble();

            // Normalizes the box so topLeft has the larger latitude and the smaller longitude.
            // Example: lat1=10, lon1=5, lat2=20, lon2=3 gives topLeft (20, 3), latDiff -10 and
            // lonDiff 2, so bottomRight is (10, 5).
            GeoCoordinate topLeft = new GeoCoordinate(lat1, lon1, 0.0F);
            double latDiff = lat2 - lat1;

            if (latDiff > 0) {
                topLeft.setLatitude(lat2);
                latDiff = -latDiff;
            }

            double lonDiff = lon2 - lon1;

            if (lonDiff < 0) {
                topLeft.setLongitude(lon2);
                lonDiff = -lonDiff;
            }

            GeoCoordinate bottomRight = new GeoCoordinate(topLeft.getLatitude() + latDiff,
                    topLeft.getLongitude() + lonDiff, 0.0F);

            GeoBoundingBox box = new GeoBoundingBox(topLeft, bottomRight);
            result.addElement(box);

            in.expect(60);
        }

        return result;
    }
}
