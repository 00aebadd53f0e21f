package pt.prirotia.taxClient.v2008.common.data;

/**
 * A declaration file or record that cannot be accepted. The message is shown to the user and may
 * hold HTML (several reasons joined with "<br>").
 */
public class InvalidMessageException extends RuntimeException {

    public InvalidMessageException(String message) {
        super(message);
    }

    public InvalidMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
