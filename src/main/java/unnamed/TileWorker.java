package unnamed;

import com.nokia.maps.map.MapProvider;

import java.io.IOException;

/**
 * Background thread that fetches map tiles on behalf of a
 * {@link TileDispatcher}.
 *
 * <p>Each worker loops continuously: it takes a request from
 * the dispatcher's shared queue, first consults the
 * {@link TileCache} when the provider's validity period
 * is positive, and on a cache miss fetches from the
 * {@link MapProvider} and stores the result in the cache. The result
 * is relayed back to the dispatcher.</p>
 *
 * <p>An interrupt marks the request as complete; any other error
 * reports a failure and ends the worker.</p>
 */
final class TileWorker extends Thread {

    /** Shared parent dispatcher; requests are taken from / results sent to it. */
    private TileDispatcher dispatcher;

    /** Cache consulted before fetching from the provider. */
    private TileCache tileCache;

    /** Loop sentinel; set to false by {@link #stopWorker()} to halt the thread. */
    private volatile boolean running;

    /** Worker index; only worker 0 polls regardless of memory state. */
    private int workerIndex;

    /**
     * Create worker with given configuration.
     *
     * @param dispatcher shared parent dispatcher
     * @param cache      tile cache
     * @param index      worker index
     * @param threadName thread name for debugging
     * @param threadPriority not used; the priority is always 4
     */
    TileWorker(TileDispatcher dispatcher,
            TileCache cache,
            int index, String threadName, int threadPriority) {
        super(threadName);
        this.dispatcher = dispatcher;
        this.tileCache = cache;
        this.workerIndex = index;
        // The priority is always 4, just under Thread.NORM_PRIORITY (5), whatever the argument.
        this.setPriority(4);
        this.running = true;
    }
    
    public synchronized void stopWorker() {
    	// Only the flag is cleared. The loop ends after its current pass, and a thread waiting in
    	// takeRequest keeps waiting.
    	running = false;
    }

    /**
     * Main worker loop: take request, consult cache, fetch if needed,
     * relay result.
     *
     * On an I/O or other error the failure is reported and the
     * worker stops.
     */
    public final void run() {
        while(this.running) {
            MapRequest mapRequest = null;
            byte[] result = null;
            try {
                mapRequest = this.takeRequest();
                // A validity period of zero or less skips both the cache lookup and the store.
                boolean useCache =
                    (0 < mapRequest.provider.getValidityPeriod());
                if(useCache) {
                    result = this.tileCache.get(mapRequest);
                }
                if(result == null) {
                    result = mapRequest.provider.get(
                            mapRequest.zoom, mapRequest.tileX,
                            mapRequest.tileY);
                    if(useCache) {
                        try {
                            // An interrupt during the store is ignored, so the fetched tile is
                            // still delivered.
                            this.tileCache.put(mapRequest, result);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                dispatcher.onResponse(mapRequest, result);
            } catch (InterruptedException e) {
                // An interrupt counts as completion, not failure, and the worker keeps looping.
                if(mapRequest != null) {
                    dispatcher.onComplete(mapRequest);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only the first error while running reports a failure; dispatcher.onFailure then
                // stops every worker.
                if(running) {
                    if(mapRequest != null) {
                        dispatcher.onFailure(mapRequest, e);
                    }
                    running = false;
                }
            } catch (Throwable t) {
            	t.printStackTrace();
            	t.toString();
                if(running) {
                    if(mapRequest != null) {
                        dispatcher.onFailure(mapRequest, t);
                    }
                    running = false;
                }
            }
        }
    }
    
    /**
     * Blocks until a {@link MapRequest} is available on the
     * dispatcher's queue. Workers other than the first only poll
     * again when memory is abundant.
     */
    private MapRequest takeRequest() throws InterruptedException {
    	MapRequest req = dispatcher.poll();
        while (req == null) {
            try {
                synchronized(this) {
                    // There is no timeout: only wakeUp() or notify ends the wait, and an interrupt
                    // is swallowed.
                    wait();
                }
            } catch(InterruptedException e) {}
            // Workers other than 0 poll again only when memory is abundant. Under low memory only
            // worker 0 takes requests.
            if(
                workerIndex == 0 || MemoryInfo.isMemoryAbundant()
            ) {
                req = dispatcher.poll();
            }
        }
        return req;
    }
    
    /** Wakes the worker thread from its {@link #takeRequest()} wait. */
    final void wakeUp() {
        synchronized(this) {
            // This notifies on the worker object itself, the same monitor takeRequest waits on.
            notifyAll();
        }
    }
    
    /**
     * Interrupts the worker thread.
     */
    final void interruptWorker() {
        this.getName();
        this.interrupt();
    }
}
