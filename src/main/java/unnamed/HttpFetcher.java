/*
 * Downloads one HTTP response body into a byte array. fetch opens a connection through
 * ConnectionManager, rejects any status other than 200, then reads either to the end of the stream
 * when the length is unknown or exactly the declared length. Both readers record each chunk with
 * BandwidthMonitor. The connection and stream are kept in fields shared between fetch, the readers
 * and close, and close hands the connection back to ConnectionManager.enqueue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.HttpConnection;

/**
 * This class executes a single HTTP request and returns it's result.
 *
 * @see ConnectionManager
 */
public final class HttpFetcher {
    private HttpConnection connection;
    private DataInputStream input;

    private void close() {
        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (IOException e) {
        } catch (Throwable e) {
            e.getMessage();
        }

        ConnectionManager.enqueue(connection);
        connection = null;
    }

    /**
     * Fetches the given URL.
     *
     * @param url    the URL
     * @param accept the MIME type asked for in the Accept header
     *
     * @return the fetcher result as byte array.
     *
     * @throws IOException          Signals that an I/O exception has occurred.
     * @throws InterruptedException the interrupted exception
     */
    public final byte[] fetch(String url, String accept)
            throws IOException, InterruptedException {
        try {
            connection = ConnectionManager.open(url, accept);

            int respCode = connection.getResponseCode();

            if (respCode != HttpConnection.HTTP_OK) {
                throw new IOException("Http conenction error: " + respCode + " "
                        + "url:" + url);
            }

            // getLength returns -1 when the server gives no length, which selects readAll.
            int length = (int) connection.getLength();
            input = connection.openDataInputStream();

            if (length < 0) {
                return readAll();
            } else {
                return readFixed(length);
            }
        } catch (InterruptedIOException e) {
            close();
            throw new InterruptedException();
        } catch (IOException e) {
            close();
            throw new IOException();
        } finally {
            close();
        }
    }

    private byte[] readAll() throws IOException, InterruptedIOException {
        byte[] target = new byte[0];
        byte[] buff = new byte[1500];
        int n;

        // Each chunk reallocates and copies the whole buffer; the loop ends when read returns 0 or
        // -1.
        while ((n = input.read(buff)) > 0) {
            BandwidthMonitor.getInstance().record(n);

            byte[] expand = new byte[target.length + n];

            System.arraycopy(target, 0, expand, 0, target.length);
            System.arraycopy(buff, 0, expand, target.length, n);
            target = expand;
        }

        return target;
    }

    private byte[] readFixed(int length) throws IOException,
            InterruptedIOException {
        // The buffer starts at min(length, 1500) and grows when full. Example: with length 4000 it
        // goes 1500, then 3000 (doubled, since 1500 is not more than 2000), then 4000 (capped at
        // length, since 3000 is more than 2000).
        byte[] data = new byte[Math.min(length, 1500)];

        int chunk = 0;
        int n;

        for (; chunk < length; chunk += n) {
            if (chunk == data.length) {
                int size = (data.length > length / 2) ? length
                        : data.length * 2;
                byte[] expand = new byte[size];

                System.arraycopy(data, 0, expand, 0, chunk);
                data = expand;
            }

            n = input.read(data, chunk, data.length - chunk);

            BandwidthMonitor.getInstance().record(n);

            // A negative count means the stream ended before length bytes arrived.
            if (n < 0) {
                throw new IOException("num read negative at " + chunk);
            }
        }

        return data;
    }
}
