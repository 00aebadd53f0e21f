package pt.opensoft.security;

/**
 * Signals that a key store could not be loaded.
 */
public class KeyStoreWrapperException extends SecurityWrapperException {
    public KeyStoreWrapperException(String s, Throwable e) {
        super(s, e);
    }
}
