/*
 * Collects text in one StringBuffer: each append adds to it and returns this for chaining, length
 * and toString read it, and reset swaps in a new empty buffer of the given capacity.
 */
package pt.opensoft.text;

/**
 * A simple Appender implementation tha uses a StringBuffer
 */
public class StringAppender extends AbstractAppender {

	/**
	 * Assigned only by reset in this class, so it must be set before any append, length or
	 * toString call.
	 */
	protected StringBuffer string;

	public StringAppender() {
		super(2048);
	}

	public StringAppender(int size) {
		super(size);
	}

	public StringAppender(String original) {
		super(original);
	}

	public StringAppender(Object original) {
		super(original);
	}

	public Appender append(char c) {
		string.append(c);
		return this;
	}

	public Appender append(char[] c, int offset, int len) {
		string.append(c, offset, len);
		return this;
	}

	public Appender append(String s) {
		string.append(s);
		return this;
	}

	public int length() {
		return string.length();
	}

	protected void reset(int size) {
		string = new StringBuffer(size);
	}

	public String toString() {
		return string.toString();
	}
}
