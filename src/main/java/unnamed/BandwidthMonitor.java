package unnamed;

/**
 * Counts the bytes sent and received over HTTP by the whole library: request headers as
 * ConnectionManager estimates them and the bodies HttpFetcher reads.
 */
public final class BandwidthMonitor {

    private static BandwidthMonitor instance;

    private long downloadedBytes;

    private BandwidthMonitor() {
    }

    /**
     * @return the one monitor of the application
     */
    public static synchronized BandwidthMonitor getInstance() {
        // Creating the monitor under the class lock means two threads calling first at once still
        // share one instance.
        if (null == instance) {
            instance = new BandwidthMonitor();
        }
        return instance;
    }

    /**
     * Starts counting again from the given number of bytes.
     */
    public final synchronized void reset(long bytes) {
        downloadedBytes = bytes;
    }

    /**
     * Adds a number of bytes; called from the tile worker threads.
     */
    public final synchronized void record(int bytes) {
        // The lock keeps concurrent adds from worker threads from being lost, since += on a long
        // is a read and a write.
        downloadedBytes += bytes;
    }

    /**
     * @return the bytes counted since the last reset
     */
    public final synchronized long getDownloadedBytes() {
        return downloadedBytes;
    }
}
