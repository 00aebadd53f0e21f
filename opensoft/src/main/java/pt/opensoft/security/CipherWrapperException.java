package pt.opensoft.security;

/**
 * Signals that a message could not be encrypted or decrypted.
 */
public class CipherWrapperException extends SecurityWrapperException {
    public CipherWrapperException(String s, Throwable e) {
        super(s, e);
    }
}
