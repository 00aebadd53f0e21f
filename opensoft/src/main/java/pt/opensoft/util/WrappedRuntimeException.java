package pt.opensoft.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A java.lang.RuntimeException that can wrap another Throwable object.
 */
public class WrappedRuntimeException extends RuntimeException {

	protected Throwable thrown = null;

	public WrappedRuntimeException(Throwable thrown) {
		super(thrown.toString());
		this.thrown = thrown;
	}

	public String getLocalizedMessage() {
		return thrown.getLocalizedMessage();
	}

	public String getMessage() {
		return thrown.getMessage();
	}

	public void printStackTrace(PrintStream s) {
		thrown.printStackTrace(s);
	}

	public void printStackTrace(PrintWriter s) {
		thrown.printStackTrace(s);
	}

	public String toString() {
		return thrown.toString();
	}
}
