package pt.opensoft.system;

/**
 * A run of an external program failed: it could not start, the wait was interrupted or a pipe
 * failed. The message is the cause's.
 */
public class ExecException extends Exception {

    public ExecException(Exception cause) {
        super(cause.toString(), cause);
    }
}
