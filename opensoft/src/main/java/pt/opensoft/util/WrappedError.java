package pt.opensoft.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
* A java.lang.Error that can wrap another Throwable object.
*
*/
public class WrappedError extends Error {

	/**
	 * Message, text and stack traces all come from this throwable; the no-argument printStackTrace
	 * reaches it through printStackTrace(PrintStream).
	 */
	protected Throwable thrown = null;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------

	/**
	 * Constructs an instance of
	 * WrappedError by wrapping the specified
	 * java.lang.Throwable argument.
	 * @param thrown the exception to wrap.
	 * @see java.lang.Throwable
	 */
	public WrappedError(Throwable thrown) {
		// A null argument throws NullPointerException here.
		super(thrown.toString());
		this.thrown = thrown;
	}

	public String getLocalizedMessage() {
		return thrown.getLocalizedMessage();
	}

	public String getMessage() {
		return thrown.getMessage();
	}

	@Override
    public void printStackTrace(PrintStream s) {
		thrown.printStackTrace(s);
	}

	public void printStackTrace(PrintWriter s) {
		thrown.printStackTrace(s);
	}

	@Override
    public String toString() {
		return thrown.toString();
	}

}
