/*
 * Low-priority sweeper for a FileCache: it waits on its own monitor until signalExpiry() wakes it,
 * sweeps the signalled path when a signal is pending, then sweeps the current cache path, and
 * keeps looping until the cache's expiry flag is cleared.
 */
package unnamed;

final class ExpiryThread extends Thread {

    private final FileCache cache;
    
    ExpiryThread(FileCache cache, String name) {
        super(name);
        this.cache = cache;
    }

    public final void run() {
        setPriority(Thread.MIN_PRIORITY);
        while (FileCache.isExpiryRunning(cache)) {
            try {
                // The pending flag is checked under the same monitor signalExpiry() notifies
                // under, so a signal sent before wait() is not missed.
                synchronized (this) {
                    if (!FileCache.isExpiryPending(cache)) {
                        wait();
                    }
                }
                if (FileCache.isExpiryPending(cache)) {
                    FileCache.setExpiryPending(cache, false);
                    cache.clearDirectory(FileCache.getExpiryPath(cache));
                }
                cache.clearDirectory(FileCache.getCachePath(cache));
            } 
            catch (InterruptedException ex) {
            }
            catch (Throwable t) {
                t.toString();
                t.printStackTrace();
                FileCache.setExpiryRunning(cache, false);
            }
        }
    }
}
