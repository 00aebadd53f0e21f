/*
 * Builds one MimeMessage on a javax.mail session whose properties copy the system properties with
 * mail.smtp.host replaced. Setters return this so calls can be chained, and a subclass supplies
 * the body through setMsg. The charset is read when an address, subject or content is set, so
 * setCharset must come before those calls to affect them. send stamps the date and hands the
 * message to Transport.
 */
package pt.opensoft.mail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A MIME e-mail sent over SMTP. The SMTP host is given or taken from the mail.smtp.host system
 * property (default localhost); the other mail.smtp.* system properties (e.g. mail.smtp.port)
 * apply too.
 */
public abstract class Email {

    protected Session _session;
    protected MimeMessage _message;
    protected String _charset;
    /**
     * Reply-to addresses gathered so far. Each addReplyTo rewrites the whole header from this
     * list.
     */
    protected List _replyTo = new ArrayList();

    public Email() {
        this(System.getProperty("mail.smtp.host", "localhost"));
    }

    public Email(String hostName) {
        Properties props = new Properties();
        // Copied into a new Properties so that setting the host does not change the system
        // properties.
        props.putAll(System.getProperties());
        props.put("mail.smtp.host", hostName);
        _session = Session.getInstance(props);
        _message = new MimeMessage(_session);
    }

    protected InternetAddress toAddress(String email, String name) throws MessagingException {
        try {
            // The display name is encoded with _charset as it stands at this call.
            return new InternetAddress(email, name, _charset);
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is wrapped so callers only handle MessagingException.
            throw new MessagingException(e.toString(), e);
        }
    }

    public Email setFrom(String email, String name) throws MessagingException {
        _message.setFrom(toAddress(email, name));
        return this;
    }

    public Email addTo(String email) throws MessagingException {
        // The string is parsed as a full address, so it may carry a name, as EmailUtil's formatted
        // "name <address>" does.
        _message.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
        return this;
    }

    public Email addReplyTo(String email, String name) throws MessagingException {
        _replyTo.add(toAddress(email, name));
        _message.setReplyTo((Address[]) _replyTo.toArray(new Address[_replyTo.size()]));
        return this;
    }

    public Email setSubject(String subject) throws MessagingException {
        // The subject is encoded with the current _charset.
        _message.setSubject(subject, _charset);
        return this;
    }

    public void setCharset(String charset) {
        _charset = charset;
    }

    public void setContent(Object content, String contentType) throws MessagingException {
        // Example: "text/plain" with charset ISO-8859-1 becomes "text/plain; charset=ISO-8859-1".
        if (_charset != null) {
            contentType = contentType + "; charset=" + _charset;
        }
        _message.setContent(content, contentType);
    }

    public abstract Email setMsg(String msg) throws MessagingException;

    public void send() throws MessagingException {
        _message.setSentDate(new Date());
        Transport.send(_message);
    }
}
