/*
 * Fixed-size in-memory tile store: every lookup scans the whole array, expired entries are cleared
 * as the scan meets them, and slots are reused round-robin once all are full. Every access to the
 * array happens under its own monitor, so the cache can be shared between threads.
 */
package unnamed;

public final class MemoryCache {

    private final TileEntry[] entries;
    private static int scanLimit = 3;
    private int nextSlot;
    
    public MemoryCache(int size) {
        entries = new TileEntry[size];
        nextSlot = 0;
    }

    public final TileEntry find(String key, int zoom, int x, int y) {
        TileEntry entry = null;
        synchronized (entries) {
            for (int i = 0; i < entries.length; i++) {
                entry = entries[i];
                if (entry != null) {
                    // An entry whose timestamp has already passed is removed during the scan, even
                    // if it is not the one being looked for.
                    if (entry.timestamp < System.currentTimeMillis()) {
                        entries[i] = null; // expired
                    }
                    else if (entry.matches(key, zoom, x, y)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    public final void add(TileEntry entry) {
        synchronized (entries) {
            // Takes the first free slot after nextSlot, then wraps around from 0; if no slot is
            // free it overwrites the one after nextSlot. Example: size 4, all full, nextSlot 3
            // wraps to 0 and slot 0 is replaced.
            for (int i = nextSlot + 1; i < entries.length; i++) {
                if (null == entries[i]) {
                    nextSlot = i;
                    entries[i] = entry;
                    return;
                }
            }
            for (int i = 0; i <= nextSlot; i++) {
                if (null == entries[i]) {
                    nextSlot = i;
                    entries[i] = entry;
                    return;
                }
            }
            if (++nextSlot >= entries.length) {
                nextSlot = 0;
            }
            entries[nextSlot] = entry;
        }
    }

    public final void trimIfLowMemory() {
        synchronized (entries) {
            for (int i = 1; i < scanLimit; ++i) {
                if (MemoryInfo.getMidThreshold() <= MemoryInfo.getFreeMemory()) {
                    break;
                }
            }
        }
        
        if (MemoryInfo.getMidThreshold() > MemoryInfo.getFreeMemory()) {
            clear();
        }
    }

    final public void clear() {
        synchronized (entries) {
            for (int i = 0; i < entries.length; i++) {
                entries[i] = null;
            }
            nextSlot = 0;
        }
    }
}
