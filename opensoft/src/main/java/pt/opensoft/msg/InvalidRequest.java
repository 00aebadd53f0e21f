/*
 * Adds a numeric error code to an invalid-input record; the code stays 0 unless a constructor or
 * the setter supplies it.
 */
package pt.opensoft.msg;

public class InvalidRequest extends InvalidMessage {

	private int	errorCode	= 0;

	public InvalidRequest(String input, String error, int errorCode) {
		super(input, error);
		this.errorCode = errorCode;
	}

	public InvalidRequest(String input, String error) {
		super(input, error);
	}

	/**
	 * Sets the form but leaves the error code at 0.
	 */
	public InvalidRequest(String input, String error, String form) {
		super(input, error, form);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
