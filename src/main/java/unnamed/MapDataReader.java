package unnamed;

import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public class MapDataReader {

	//! HTTP connection in use.
	public HttpConnection conn;

	//! Input stream in use.
	public InputStream inp;

	public MapDataReader() {
	}

	/**
	 * conn is assigned before the status check. If ServiceError is thrown, conn still holds the
	 * connection and close() must still run to return it.
	 */
	public void open(String url) throws IOException {
		// Open the connection.
		conn = ConnectionManager.open(url, null);

		// Verify that the response code is OK.
		int status = conn.getResponseCode();
		if (status != HttpConnection.HTTP_OK) {
			throw new ServiceError("HTTP error: " + status + " url:" + url,
					ServiceError.SERVICE_NOT_AVAILABLE);
		}
	}

	public InputStream openInputStream() throws IOException {
		inp = conn.openInputStream();
		return inp;
	}

	/**
	 * Nulling both fields afterwards keeps this reader from touching a stream or connection it has
	 * already given back.
	 */
	public void close() {
		CopyrightEntry.closeQuietly(inp);
		inp = null;
		ConnectionManager.enqueue(conn);
		conn = null;
	}

}
