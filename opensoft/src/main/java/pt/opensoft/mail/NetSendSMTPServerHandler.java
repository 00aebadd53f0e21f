/*
 * Delivers mail received over SMTP as Windows net send messages instead of storing it. from and to
 * record the envelope addresses. startData clears the header fields of the previous message, and
 * writeData sorts each DATA line into a known header or the body buffer. endData then runs one
 * NetSend command per recipient, built from those fields, and logs its output. Because all state
 * sits in instance fields, writeData and endData rely on startData having run first.
 */
package pt.opensoft.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import pt.opensoft.io.ReadUtil;
import pt.opensoft.logging.Logger;
import pt.opensoft.system.windows.NetSend;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class NetSendSMTPServerHandler implements SMTPServerHandler {
	private String id;
	private InternetAddress from;
	private InternetAddress replyTo;
	private InternetAddress[] to;
	private DateTime date;
	private String subject;
	private String mimeVersion;
	private StringBuffer data;
	private String contentType;
	private String contentCharset;
	private String contentTransferEncoding;
	private Logger logger;
	
	public String getName() {
		return "NetSendSMTPServer";
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	
	public String hello(String domain) {
		if (domain == null) return "250 welcome";
		return new StringBuffer().append("250 welcome ").append(domain).toString();
	}

	/**
	 * Exactly one address is accepted. The reply echoes only the bare address, so 'Ann <a@x>'
	 * gives a reply ending in 'a@x'. Our own SMTPExceptions pass through unchanged, while parse
	 * errors are wrapped.
	 */
	public String from(String from) throws SMTPException {
		try {
			InternetAddress[] addresses = InternetAddress.parse(from);
			if (addresses == null || addresses.length == 0) 
				throw new SMTPException("From is required");
			if (addresses.length > 1)
				throw new SMTPException("Multiple from addresses not allowed");
			this.from = addresses[0];
			from = addresses[0].getAddress();
		} catch (SMTPException e) {
			throw e;
		} catch (Exception e) {
			throw new SMTPException(e);
		}
		
		return new StringBuffer().append("250 mail from ").append(from).toString();
	}

	/**
	 * Each RCPT TO replaces the recipient list rather than adding to it, so only the last one
	 * counts unless a To header in the data sets it again.
	 */
	public String to(String to) throws SMTPException {
		try {
			this.to = InternetAddress.parse(to);
		} catch (Exception e) {
			throw new SMTPException(e);
		}
		return new StringBuffer().append("250 mail to ").append(to).toString();
	}

	/**
	 * Only per-message header fields and the body are reset. from and to are kept because they
	 * come from the envelope commands, though From and To headers may overwrite them.
	 */
	public void startData() throws SMTPException {
		data = new StringBuffer();
		id = null;
		replyTo = null;
		date = null;
		subject = null;
		mimeVersion = null;
		contentType = null;
		contentCharset = null;
		contentTransferEncoding = null;
	}

	public void writeData(String line) throws SMTPException {
		try {
			// Header names are matched case-sensitively, with their exact spacing. A line such as
			// 'subject: x', or a folded continuation line, is therefore kept as body text.
			if (line.startsWith("Message-ID: ")) {
				id = line.substring(12);
				
			} else if (line.startsWith("Date: ")) {
				// Day and month names are parsed with the US English locale. A parse failure is
				// wrapped as SMTPException.
				this.date = new DateTime(
						new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z",new Locale("en", "US")).parse(line.substring(6)));
			
			} else if (line.startsWith("From: ")) {
				InternetAddress[] addresses = InternetAddress.parse(line.substring(6));
				if (addresses == null || addresses.length == 0) 
					throw new SMTPException("From is required");
				if (addresses.length > 1)
					throw new SMTPException("Multiple from addresses not allowed");
				from = addresses[0];
			
			} else if (line.startsWith("Reply-To: ")) {
				InternetAddress[] addresses = InternetAddress.parse(line.substring(10));
				if (addresses == null || addresses.length == 0) 
					throw new SMTPException("Reply-To is required");
				if (addresses.length > 1)
					throw new SMTPException("Multiple Reply-To addresses not allowed");
				replyTo = addresses[0];
			
			} else if (line.startsWith("To: ")) {
				InternetAddress[] addresses = InternetAddress.parse(line.substring(4));
				if (addresses == null || addresses.length == 0) 
					throw new SMTPException("At least one to address is required");
				to = addresses;
			
			} else if (line.startsWith("Subject: ")) {
				subject = MimeUtility.decodeText(line.substring(9));
			
			} else if (line.startsWith("Mime-Version: ")) {
				mimeVersion = line.substring(14);
			
			} else if (line.startsWith("Content-Type: ")) {
				contentType = line.substring(14);
				// The charset is everything after 'charset=', so 'text/plain; charset=ISO-8859-1'
				// yields 'ISO-8859-1'. Any quotes or later parameters stay in the value.
				if (contentType.indexOf("charset=") != -1) {
					contentCharset= contentType.substring(contentType.indexOf("charset=") + 8);
				}
			
			} else if (line.startsWith("Content-Transfer-Encoding: ")) {
				contentTransferEncoding = line.substring(27);
			
			} else {
				// Other lines, including the blank line after the headers, are kept with a newline
				// appended. getDataString trims the result.
				data.append(line).append("\n");
			}
		} catch (SMTPException e) {
			throw e;
		} catch (Exception e) {
			throw new SMTPException(e);
		}
	}

	public void endData() throws SMTPException {
		try {
				// The part of each address before '@' is taken as the target computer name, so
				// 'pc01@office' sends to 'pc01'. An address without '@' is used whole.
				for (int i = 0; i < to.length; i++) {
					String computer = to[i].getAddress();
					if (computer.indexOf("@") != -1)
						computer = computer.substring(0,computer.indexOf("@"));
					NetSend cmd = new NetSend(computer);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						cmd.setOutputStream(baos);
						cmd.setErrorStream(baos);
						cmd.append(new StringBuffer().append("From: ").append(getFromString()).toString());
						if (this.date != null)
							cmd.append(new StringBuffer().append("     Date: ").append(this.date.formatDateTime()).toString());
						cmd.newLine();
						cmd.append(new StringBuffer().append("To: ").append(getToString()).toString(),true);
						if (this.subject != null)
							cmd.append(new StringBuffer().append("Subject: ").append(this.subject).toString(),true);
						cmd.newLine();
						cmd.append(getDataString(), true);
						cmd.execute();
					}
					finally {
						baos.close();
					}
					// The combined output and error text is logged once the stream is closed. Any
					// failure, including a null recipient list when neither RCPT nor To was
					// received, is wrapped as SMTPException.
					logger.info(ByteUtil.toString(baos.toByteArray()).trim());
				}
		} catch(Exception e) {
			throw new SMTPException(e);
		}
	}

	public String quit() {
		return "221 good bye";
	}
	
	private String getFromString() {
		if (from.getPersonal() == null) return new StringBuffer().append("<").append(from.getAddress()).append(">").toString();
		else return new StringBuffer().append(from.getPersonal()).append(" <").append(from.getAddress()).append(">").toString();
	}
	
	/**
	 * Recipients are joined with no separator, so a named and an unnamed address give 'Ann
	 * <a@x><b@y>'.
	 */
	private String getToString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < to.length; i++) {
			if (to[i].getPersonal() != null) buffer.append(to[i].getPersonal()).append(" ");
			buffer.append("<").append(to[i].getAddress()).append(">");
		}
		return buffer.toString();
	}
	
	/**
	 * Decodes the trimmed body with the recorded Content-Transfer-Encoding, such as
	 * quoted-printable or base64. It falls back to 7bit when no such header was seen.
	 */
	private String getDataString() throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(
				StringUtil.toByteArray(data.toString().trim()));
		try {
			return ReadUtil.read(MimeUtility.decode(in, contentTransferEncoding == null ? "7bit" : contentTransferEncoding));
		}
		finally {
			in.close();
		}
	}
	
	/**
	 * Sends a sample message to an SMTP server on localhost, which may be SMTPServer running this
	 * handler.
	 */
	public static void main(String args[]) throws Exception {
	
		EmailUtil.sendEmail("localhost",
							"noreply@mail.example",
							"Sistema de Avaliações", "user@mail.example",
							"Maria Silva", "Fichas de Avaliação por apreciar",
							"Existem neste SF 5 fichas de avaliação por apreciar à mais de 5 dias.",
							Logger.getDefault().getWrapper());
	}
}
