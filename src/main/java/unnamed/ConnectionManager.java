/*
 * Opens HTTP GET connections with a fixed set of request headers, estimates the size of each
 * request and records it with the bandwidth monitor, and queues finished connections for a
 * background closer. One lazily created instance owns the pending vector and the closer thread.
 * enqueue appends to pending under the vector's lock and then notifies the closer, which waits on
 * its own monitor and closes all but the newest queued connection. open holds the instance lock,
 * so concurrent calls build headers and record bandwidth one at a time.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConnectionManager {

    /**
     * Set on the first getInstance call and not replaced afterwards.
     */
    private static ConnectionManager instance;

    /**
     * Started in getInstance rather than in the constructor.
     */
    private final Thread closer;

    /**
     * Connections waiting to be closed; enqueue and the closer both lock this vector while
     * changing it.
     */
    final Vector pending;

    // Registers connections for closing.
    public static void enqueue(HttpConnection connection) {
        final ConnectionManager manager = getInstance();
        synchronized(manager.pending) {
            manager.pending.addElement(connection);
        }
        // Wake up the connection closer.
        synchronized (manager.closer) {
            // notifyAll needs the closer's monitor to be held; this wakes the closer if it is
            // waiting while fewer than two connections were queued.
            manager.closer.notifyAll();
        }
    }

    private ConnectionManager() {
        pending = new Vector();
        closer = new ConnectionCloserThread(this);
    }

    /**
     * Synchronized, so two first callers on different threads share one manager and one closer.
     */
    static synchronized ConnectionManager getInstance() {
        if (null == instance) {
            instance = new ConnectionManager();
            // instance is assigned before start, and the closer's own getInstance calls block on
            // the class lock until this call returns, so they see this instance.
            instance.closer.start();
        }
        return instance;
    }

    // Opens a new HTTP connection.
    public static HttpConnection open(String url, String accept) throws IOException {
        HttpConnection connection;
        synchronized(getInstance()) {
            // Make connection.
            String connectUrl = url;
            final String onlineHost = ApplicationContext.getInstance().getAdditionalData("X-Online-Host");
            String originalHost = null;
            if (null != onlineHost) {
                // Remember original host.
                int hostEndDelimiter = url.indexOf('/', "http://".length());
                originalHost = url.substring("http://".length(), hostEndDelimiter);
                connectUrl = "http://" + onlineHost + url.substring(hostEndDelimiter);
            }
            connection = (HttpConnection)Connector.open(connectUrl);
            connection.setRequestMethod(HttpConnection.GET);
            int headerLengthInBytes = connectUrl.length() + 5; // request line + delimeters
            String userAgent = ApplicationContext.getInstance().getAdditionalData("User-Agent");
            if (null != userAgent && 0 < userAgent.length()) {
                connection.setRequestProperty("User-Agent", userAgent);
                // header + colon + header value + delimeters
                headerLengthInBytes += "User-Agent".length() + userAgent.length() + 5;
            }            
            if (null != accept && 0 < accept.length()) {
                connection.setRequestProperty("Accept", accept);
                headerLengthInBytes += "Accept".length() + accept.length() + 5;
            }
            // 86400 seconds lets a cached response be reused for one day.
            connection.setRequestProperty("Cache-Control", "max-age=86400");
            headerLengthInBytes += "Cache-Control".length() + "max-age=86400".length() + 5;
            // enable keep-alive
            connection.setRequestProperty("connection", "keep-alive");
            headerLengthInBytes += "connection".length() + "keep-alive".length() + 5;
            // add original host
            if (null != originalHost) {
                connection.setRequestProperty("X-Online-Host", originalHost);    
                headerLengthInBytes += "X-Online-Host".length() + originalHost.length() + 5;
            }
            // add zero content length
            connection.setRequestProperty("Content-Length", "0");                
            headerLengthInBytes += "Content-Length".length() + 2 + 5;
            // Record the bandwidth usage for the outgoing request.
            BandwidthMonitor.getInstance().record(headerLengthInBytes);
        }
        // The recorded total covers only the outgoing request estimate; response bytes are not
        // counted here.
        return connection;
    }
}
