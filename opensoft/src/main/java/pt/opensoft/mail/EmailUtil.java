/*
 * Sends one plain-text message through SimpleEmail and logs an info line only after send returns.
 * Any failure throws before the log line is written.
 */
package pt.opensoft.mail;

import javax.mail.internet.InternetAddress;

import pt.opensoft.logging.Logger;

/**
 * Sends one plain-text e-mail.
 */
public class EmailUtil {

    public static void sendEmail(String smtpHost, String fromEmail, String fromName, String toEmail,
            String toName, String subject, String body, Logger logger) throws Exception {
        SimpleEmail email = new SimpleEmail(smtpHost);
        email.setFrom(fromEmail, fromName);
        // The recipient's name is encoded as ISO-8859-1 into an address string, which addTo parses
        // back.
        email.addTo(new InternetAddress(toEmail, toName, "ISO-8859-1").toString());
        email.setSubject(subject);
        email.setMsg(body);
        email.send();
        logger.info("email sent to " + toEmail + ": " + subject);
    }
}
