/*
 * Callbacks a dispatcher makes for one SMTP session. hello, from, to and quit return reply lines,
 * while the three data methods wrap the message body line by line.
 */
package pt.opensoft.mail;

import pt.opensoft.logging.Logger;

public interface SMTPServerHandler {
	public String getName();
	public void setLogger(Logger logger);
	
	public String hello(String domain) throws SMTPException;
	public String from(String from) throws SMTPException;
	public String to(String to) throws SMTPException;
	public void startData() throws SMTPException;
	public void writeData(String line) throws SMTPException;
	public void endData() throws SMTPException;
	public String quit() throws SMTPException;
}
