/*
 * Holds one rejected input with its warning text, plus the form it came from when built through
 * the public constructor.
 */
package pt.opensoft.msg;

/**
 * User has input with a not valid message
 *
 */
public class InvalidMessage {

	protected String	input	= null;
	protected String	form	= null;
	protected String	warning	= null;

	/**
	 * Stores error as the warning and leaves form null; only subclasses and this package can build
	 * one without a form.
	 */
	protected InvalidMessage(String input, String error) {
		this.input = input;
		this.warning = error;
	}

	public InvalidMessage(String input, String error, String form) {
		this(input, error);
		this.form = form;
	}

	public String getInput() {
		return input;
	}

	public String getForm() {
		return form;
	}

	public String getWarning() {
		return warning;
	}

	@Override
    public String toString() {
		return input + ", " + warning;
	}


}
