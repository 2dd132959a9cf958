/*
 * Reads free memory, preferring a system property's value over Runtime.freeMemory, and turns it
 * into download thread counts and memory-level flags by comparing it with fixed byte thresholds.
 * All methods are static and read free memory afresh on each call.
 */
package unnamed;

public abstract class MemoryInfo {

    // Free memory above which more download threads are used.
    private static long LOW_THRESHOLD = 1 * 1024 * 1024;

    // Free memory used to decide how many threads to use for downloading tiles.
    private static long HIGH_THRESHOLD = 3 * 512 * 1024;

    /**
     * 786,432 bytes, half of HIGH_THRESHOLD (1,572,864); read only through getMidThreshold.
     */
    private static long MID_THRESHOLD = 3 * 256 * 1024;

    public static long getMidThreshold() {
        return MID_THRESHOLD;
}
    private static String FREE_MEMORY_PROPERTY = "com.nokia.memoryramfree";
    private static boolean hasFreeMemoryProperty() {
        final String freeProperty = System.getProperty(FREE_MEMORY_PROPERTY);
        return (null != freeProperty);
    }
    public static final long getFreeMemory() {
        final String freeProperty = System.getProperty(FREE_MEMORY_PROPERTY);
        if (null == freeProperty) {
            return Runtime.getRuntime().freeMemory();
        } else {
            // The property is taken as a decimal byte count after trimming; a non-numeric value
            // makes parseLong throw NumberFormatException.
            return Long.parseLong(freeProperty.trim());
        }
    }
    // This is how many threads can be used to download tiles.
    public static final int getConcurrency(boolean acceptGzip) {
        // With the property set the result is 8, or 16 with gzip. Above 1 MiB free it returns 4 up
        // to 1.5 MiB and 6 beyond, with no gzip doubling. Otherwise it is 4, or 8 with gzip.
        int threadCount = 2;
        final long freeMemory = MemoryInfo.getFreeMemory();
        if (hasFreeMemoryProperty()) {
            threadCount = 8;
        } else if (freeMemory > LOW_THRESHOLD) {
            return ((freeMemory <= HIGH_THRESHOLD) ? 4 : 6);
        } else {
            threadCount += 2;
        }
        if (acceptGzip) {
            // Double the thread count.
            threadCount <<= 1;
        }
        return threadCount;
    }
    public static final int getThreadLimit() {
        final long freeMemory = MemoryInfo.getFreeMemory();
        if (hasFreeMemoryProperty()) {
            // Depends only on whether the property is set: 6 when it is, otherwise 3.
            return 6;
        }
        return 3;
    }
    public static final boolean isMemoryAbundant() {
        final long freeMemory = MemoryInfo.getFreeMemory();
        return (freeMemory > HIGH_THRESHOLD);
    }
    public static final boolean isMemoryAtLeastHigh() {
        final long freeMemory = MemoryInfo.getFreeMemory();
        // Differs from isMemoryAbundant only at exactly 1,572,864 bytes free, where this returns
        // true and that returns false.
        return (freeMemory >= HIGH_THRESHOLD);
    }
}
