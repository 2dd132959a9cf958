package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Background thread that closes queued connections at low priority so closing never blocks the
 * caller.
 */
final class ConnectionCloserThread extends Thread {

    ConnectionCloserThread(ConnectionManager manager) {
    }

    public final void run() {
        // Run at the lowest priority.
        setPriority(MIN_PRIORITY);
        // Process connections until shutdown.
        while(true) {
            try {
                // Wait for something to close.
                synchronized(this) {
                    // Waits only while nothing is to be closed, so a notify sent while the thread
                    // is busy closing is not lost.
                    if (ConnectionManager.getInstance().pending.size() < 2) {
                        wait();
                    }
                }
                // Close until enqueued list is empty.
                Connection connection;
                final ConnectionManager manager = ConnectionManager.getInstance();
                while(true) {
                    synchronized(manager.pending) {
                        // Always keep one connection in the pending list.
                        if (1 < manager.pending.size()) {
                            connection = (HttpConnection)manager.pending.firstElement();
                            manager.pending.removeElementAt(0);
                        } else {
                            break;
                        }
                    }
                    // Close the dequeued connection.
                    if (null != connection) {
                        try {
                            connection.close();
                        } catch(IOException e) {
                            // There is nothing that can be done here.
                        }
                    }
                }
            } catch(InterruptedException e) {
            } catch (Throwable t) {
                // Any other failure is swallowed so the loop keeps running and the thread never
                // dies.
                t.toString();
            }
        }
    }
}
