package unnamed;

/**
 * Callbacks used by {@link MapRequest}
 */
public interface RequestCallback {
    /**
     * Called when a request has received a response from the server.
     * @param request the corresponding request
     * @param data the received data
     */
    void onResponse(MapRequest request, byte[] data);

    /**
     * Called when a request has failed
     * @param request the corresponding request
     * @param t an exception
     */
    void onFailure(MapRequest request, Throwable t);

    /**
     * Called when a request has finished either successfully or unsuccessfully
     * @param request the corresponding request
     */
    void onComplete(MapRequest request);
}
