package pt.opensoft.mail;

/**
 * An SMTP command that the server handler refuses; its message goes to the client after "500 ".
 */
public class SMTPException extends Exception {

    public SMTPException(String message) {
        super(message);
    }

    public SMTPException(Throwable cause) {
        super(cause);
    }
}
