/*
 * Low-priority worker that drains the FileCache pending stack: it peeks the top entry, writes it
 * to disk, and only then pops it, so the entry stays findable in memory while it is being written.
 * When the stack is empty it waits on its own monitor, which notifyWriter() notifies. Any
 * unexpected error stops the loop, empties the queue and clears the cache path.
 */
package unnamed;

final class WriterThread extends Thread {

    private final FileCache cache;
    
    WriterThread(FileCache cache, String name) {
        super(name);
        this.cache = cache;
    }

    public final void run() {
        setPriority(Thread.MIN_PRIORITY + 2);
        while (FileCache.isWriterRunning(cache)) {
            try {
                while (cache.size() > 0) {
                    TileEntry te;
                    synchronized (FileCache.getPending(cache)) {
                        te = (TileEntry) FileCache.getPending(cache).peek();
                    }
                    
                    // Time to write the entry
                    FileCache.writeEntry(cache, te);
                    
                    synchronized (FileCache.getPending(cache)) {
                        FileCache.getPending(cache).pop();
                    }
                }
                cache.size();
                try {
                    synchronized (this) {
                        // size() is checked again in a loop under this monitor, so a wake-up with
                        // nothing queued just waits again.
                        while (cache.size() == 0) {
                            wait();
                        }
                    }
                } 
                catch (InterruptedException ie) {
                }
            } 
            catch (Throwable t) {
                t.toString();
                FileCache.setWriterRunning(cache, false);
                synchronized (FileCache.getPending(cache)) {
                    FileCache.getPending(cache).setSize(0);
                    FileCache.setCachePath(cache, null);
                }
                t.printStackTrace();
            }
        }
    }
}
