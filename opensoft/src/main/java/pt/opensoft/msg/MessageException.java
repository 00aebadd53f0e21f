/*
 * Exception with an optional input field name and code; both stay null and 0 except through the
 * three-argument constructor.
 */
package pt.opensoft.msg;

public class MessageException extends Exception {

	private String inputField;

	private int code;

	public MessageException() {
		super();
	}

	public MessageException(String msg) {
		super(msg);
	}

	/**
	 * A null name gives just msg; otherwise "age" and "invalid" give "age invalid".
	 */
	public MessageException(String name, String msg) {
		super((name != null ? (name + " " + msg) : msg));
	}

	public MessageException(String inputField, String msg, int code) {
		this(msg);
		this.inputField = inputField;
		this.code = code;
	}

	public String getInputField() {
		return this.inputField;
	}

	public int getCode() {
		return this.code;
	}
}
