package pt.opensoft.math;

/**
 * A string that is not a valid number.
 */
public class InvalidNumberException extends NumberFormatException {

    public InvalidNumberException(String message) {
        super(message);
    }
}
