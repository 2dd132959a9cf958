package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Represents single copyright entry.
 */
public class CopyrightEntry {
    int minLevel;
    int maxLevel;
    String label;
    Vector boxes;

    /**
     * The notice and byte arguments are unused; this sets the open zoom range and an empty label.
     */
    private CopyrightEntry(CopyrightNotice notice, byte copyright) {
        minLevel = Integer.MIN_VALUE;
        maxLevel = Integer.MAX_VALUE;
        label = "";
    }

    CopyrightEntry(CopyrightNotice notice) {
        this(notice, (byte) 0);
    }

    /**
     * This constructor leaves the zoom bounds at 0 and label and boxes null, unlike the package
     * constructor.
     */
    public CopyrightEntry() {
    }

    /**
     * Closes the stream, ignoring any error.
     *
     * @param closeable Resource will be closed
     */
    public static void closeQuietly(InputStream closeable) {
        // A null stream is allowed and does nothing.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Closes the stream, ignoring any error.
     *
     * @param closeable Resource will be closed
     */
    public static void closeQuietly(OutputStream closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
}
