package pt.opensoft.http;

import java.io.InterruptedIOException;

/**
 * The server did not answer (or could not be reached) within the connection's timeout.
 */
public class ConnectionTimeoutException extends InterruptedIOException {

    public ConnectionTimeoutException() {
        super();
    }

    public ConnectionTimeoutException(String message) {
        super(message);
    }
}
