package unnamed;

import java.util.Stack;

/**
 * Dispatches {@link MapRequest}s to a pool of {@link TileWorker}
 * threads and relays results back to a {@link RequestCallback}.
 *
 * <p>Requests submitted via {@link #enqueue(MapRequest)} are
 * serviced on background threads; results and failures are relayed
 * to the listener supplied in the constructor.</p>
 *
 * <p>Access to the {@link #queue} stack is synchronized on
 * {@code queue}.</p>
 */
public final class TileDispatcher implements RequestCallback {

    /**
     * The shared pool of {@link TileWorker} threads, created in the
     * constructor; a previous pool is stopped before re-creation.
     */
    static TileWorker[] workers;

    /** Internal request queue ({@link Stack} used as LIFO). */
    final Stack queue;

    /** Callback that receives tile data, completions and failures. */
    private final RequestCallback listener;

    /**
     * Creates a dispatcher with a pool of worker threads.
     *
     * <p>Any previously running workers (from an earlier dispatcher
     * instance) are stopped before the new pool is created.</p>
     *
     * @param listener  callback for responses
     * @param cache     tile cache used by the workers
     * @param workerCnt number of worker threads
     */
    public TileDispatcher(RequestCallback listener, TileCache cache,
            int workerCnt) {
        this.listener = listener;
        this.queue = new Stack();
        // workers is static, so a new dispatcher stops the previous pool's loops. stopWorker() only
        // clears the running flag; it does not interrupt.
        if (workers != null) {
            for (int i = 0; i < workers.length; ++i) {
                workers[i].stopWorker();
            }
        }
        workers = new TileWorker[workerCnt];
        for (int i = 0; i < workers.length; ++i) {
            workers[i] = new TileWorker(
                this, cache, i,"Fhread-"+i,
                4
            );
        }
    }

    /** Starts all workers. */
    public final void startWorkers() {
        // Call this once: starting a Thread twice throws IllegalThreadStateException.
        for (int i = 0; i < workers.length; ++i) {
            workers[i].start();
        }
    }

    /**
     * {@inheritDoc}
     *
     * Drains all pending requests and stops the worker pool:
     * workers are interrupted and stopped, then the failure is
     * forwarded to the listener.
     */
    public final void onFailure(MapRequest request, Throwable error) {
        request.provider.getName();
        synchronized(queue) {
            // Pending requests are dropped here without onComplete, unlike in flush().
            queue.setSize(0);
        }
        // One failure stops the whole pool; it does not restart by itself.
        for (int i = 0; i < workers.length; ++i) {
            workers[i].interruptWorker();
            workers[i].stopWorker();
        }
        listener.onFailure(request, error);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Reports all pending queued requests to the listener as
     * completed and clears the queue.</p>
     */
    public final void flush() {
        synchronized(queue) {
            // The listener runs while the queue lock is held. Java monitors are reentrant, so it
            // may enqueue from the same thread; such a request stays queued.
            MapRequest[] reqs = new MapRequest[queue.size()];
            queue.copyInto(reqs);
            queue.setSize(0);
            for(int i=0; i<reqs.length; ++i) {
                listener.onComplete(reqs[i]);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Flushes the queue and interrupts all workers.
     */
    public final void clear() {
        synchronized(queue) {
            // flush() takes the same monitor again, which is allowed because monitors are
            // reentrant.
            flush();
            for (int i = 0; i < workers.length; ++i) {
                // A worker whose request ends in InterruptedException reports it through
                // onComplete.
                workers[i].interruptWorker();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Pushes the request onto the front of the queue and wakes
     * every worker.
     */
    public final void enqueue(MapRequest request) {
        request.provider.getName();
        synchronized(queue) {
            // New requests go in at index 0 and pop() takes the last element, so requests are
            // served oldest first.
            queue.insertElementAt(request, 0);
            for(int i=0; i<workers.length; ++i) {
                // Every worker is woken. Those that find nothing wait again.
                workers[i].wakeUp();
            }
        }
    }

    /**
     * Pops a request off the queue, or returns {@code null}
     * if the queue is empty.
     */
    public final MapRequest poll() {
        synchronized(queue) {
            // An empty queue returns null rather than letting pop() throw EmptyStackException.
            if(0 == queue.size()) {
                return null;
            }
            return (MapRequest)queue.pop();
        }
    }

    /**
     * {@inheritDoc}
     *
     * Forwards the response to the listener.
     */
    public final void onResponse(MapRequest request, byte[] data) {
        listener.onResponse(request, data);
    }

    /** {@inheritDoc} */
    public final void onComplete(MapRequest request) {
        listener.onComplete(request);
    }
}
