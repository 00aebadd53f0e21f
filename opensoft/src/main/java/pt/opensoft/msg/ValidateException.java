/*
 * Unchecked, and each constructor sets at most one of the field name and the code.
 */
package pt.opensoft.msg;

/**
 * A value of a request that does not validate.
 */
public class ValidateException extends RuntimeException {

    private String fieldName;

    /**
     * Stays 0 unless the (message, code) constructor is used.
     */
    private int code;

    public ValidateException(String message) {
        super(message);
    }

    public ValidateException(String fieldName, String message) {
        super(message);
        this.fieldName = fieldName;
    }

    public ValidateException(String message, int code) {
        super(message);
        this.code = code;
    }
}
