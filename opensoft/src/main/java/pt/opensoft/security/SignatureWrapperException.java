package pt.opensoft.security;

/**
 * Signals that a signature operation could not be performed.
 */
public class SignatureWrapperException extends SecurityWrapperException {
    public SignatureWrapperException(String s) {
        super(s);
    }

    /**
     * Use this form when wrapping a lower-level cause, so it stays chained.
     */
    public SignatureWrapperException(String s, Throwable e) {
        super(s, e);
    }
}
