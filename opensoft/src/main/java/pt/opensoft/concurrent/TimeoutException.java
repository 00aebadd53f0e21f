package pt.opensoft.concurrent;

/**
 * A general exception class to use when some TIMEOUT occurs.
 */
public class TimeoutException extends RuntimeException {

    public TimeoutException() {
        super();
    }

    public TimeoutException(String reason) {
        super(reason);
    }

    public TimeoutException(long timeout) {
        // The timeout is in milliseconds, e.g. 500 gives "500 ms TIMEOUT".
        super(timeout + " ms TIMEOUT");
    }
}
