package pt.opensoft.io;

import java.io.IOException;

import pt.opensoft.util.WrappedError;

/**
 * An IOError is thrown when an IOException occurs.
 * An IOException can not be thrown in a catch clause of a generic exception.
 * Therefore, IOError provides the mechanism to wrap a thrown IOException.
 *
 */
public class IOError extends WrappedError  {

    /**
     * Creates a new instance of <code>IOError</code> wrapping the given IOException.
     */
    public IOError(IOException thrown) {
        // The IOException is passed unchanged to WrappedError; this class adds no state.
        super(thrown);
    }
}
