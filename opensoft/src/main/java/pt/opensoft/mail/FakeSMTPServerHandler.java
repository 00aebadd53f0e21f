/*
 * Accepts every SMTP session without checks. Greeting, sender and recipient replies echo the given
 * text after a 250 code, and quit answers 221. All message data is discarded, since startData,
 * writeData and endData do nothing. SMTPServer's main uses this handler when no handler class is
 * given.
 */
package pt.opensoft.mail;

import pt.opensoft.logging.Logger;

public class FakeSMTPServerHandler implements SMTPServerHandler {
	public String getName() {
		return "FakeSMTPServer";
	}
	
	public void setLogger(Logger logger) {
	}
	
	public String hello(String domain) throws SMTPException {
		if (domain == null) return "250 welcome";
		return new StringBuffer().append("250 welcome ").append(domain).toString();
	}

	public String from(String from) throws SMTPException {
		return new StringBuffer().append("250 ready to receive mail from ").append(from).toString();
	}

	public String to(String to) throws SMTPException {
		return new StringBuffer().append("250 ready to receive mail to ").append(to).toString();
	}

	public void startData() throws SMTPException {
	}

	public void writeData(String line) throws SMTPException {
	}

	public void endData() throws SMTPException {
	}

	public String quit() throws SMTPException {
		return "221 good bye";
	}
}
