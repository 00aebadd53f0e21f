package pt.opensoft.mail;

import javax.mail.MessagingException;

/**
 * This subclass of Email is for sending text/plain messages.
 */
public class SimpleEmail extends Email {
	public SimpleEmail() {
		super();
	}

	public SimpleEmail(String hostName) {
		super(hostName);
	}

	/**
	 * Sets the plain text content of the message to send.
	 */
	public Email setMsg(String msg) throws MessagingException {
		this.setCharset("ISO-8859-1");
		this.setContent(msg, "text/plain");
		return this;
	}
}
