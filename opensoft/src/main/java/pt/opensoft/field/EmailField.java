package pt.opensoft.field;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Email field type whose static validate applies a series of character-position checks and then
 * the javax.mail InternetAddress parser; the constructor only passes the name to StringField.
 */
public class EmailField extends StringField
{
    /**
     * validates an email address
     * 
     * @param email email address to validate
     */
    public static boolean validate(String email)
    {
        if (email == null)
            return false;

        // Upper-casing leaves every character position unchanged, so the checks below do not
        // depend on letter case.
        email = email.trim().toUpperCase();

        try
        {
            return !((email.length() <= 5) || 
            		(email.indexOf("@") == -1) || 
            		(email.charAt(0) == '@') || 
                    (email.lastIndexOf("@") != email.indexOf("@")) || 
                    (email.indexOf(".") == -1) || 
                    (email.charAt(0) == '.') || 
                    (email.indexOf("@") >= email.length()-1) || 
                    (email.charAt(email.indexOf("@") + 1) == '.') ||
                    (email.charAt(email.indexOf("@") - 1) == '.') ||
                    (email.lastIndexOf(".") <= email.indexOf("@")) ||
                    (email.lastIndexOf(".") >= email.length()-2 )||
                    (new InternetAddress(email) == null));

        } catch (AddressException ae)
        {
            // A string that InternetAddress cannot parse is reported as invalid instead of raising
            // an exception.
            return false;
        }
    }

    /**
     * constructs a new email field
     * 
     * @param name name of the field
     */
    public EmailField(String name)
    {
        super(name);
    }

}
