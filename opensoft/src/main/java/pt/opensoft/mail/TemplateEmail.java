/*
 * Sends an email whose sender, reply-to, subject and body come from a Template, with each key of
 * an optional context map substituted into the templates just before sending. Callers set a
 * template and optionally a context, then call send() or sendWithFullContext(). Once a template is
 * set, the public setters for sender, reply-to, subject and message throw, so those values can
 * come only from the template. The send methods fill them in through the superclass setters, which
 * skip that guard.
 */
package pt.opensoft.mail;

import java.util.Iterator;
import java.util.Map;

import javax.mail.MessagingException;

import pt.opensoft.util.StringUtil;

/**
 * Email sub-class that uses a template as message and substitutes defined 
 * expressions with runtime values.
 */
public class TemplateEmail extends SimpleEmail
{
    /**
     * Must be set before either send method, which use it without a null check; its presence also
     * blocks the setters below.
     */
    protected Template _template;
    /**
     * Tag-to-value pairs; each key is passed as a String to the templates' replace, so keys must
     * be Strings. Null means no substitution.
     */
    protected Map _context;

    /**
     * Default construtor
     */
    public TemplateEmail() {
        super();
    }
    /**
     * Constructor where mail-host is passed in
     * @param hostName
     */
    public TemplateEmail( String hostName ) {
        super(hostName);
    }
    /**
     * Sets the template to use.
     * @param template
     */
    public Email setTemplate( Template template ) {
        _template = template;
        return this;
    }
    /**
     * Sets the expression context to use to substitute template elements.
     * @param context
     */
    public Email setContext( Map context ) {
        _context = context;
        return this;
    }
    /* (non-Javadoc)
     * @see pt.opensoft.mail.SimpleEmail#setMsg(java.lang.String)
     */
    public Email setMsg( String msg ) throws MessagingException {
        // Allowed only while no template is set; afterwards the body comes from the body template
        // at send time.
        if ( _template==null ) {
            return super.setMsg(msg);
        } else {
            throw new RuntimeException("invalid call to setMsg() after calling setTemplate()");
        }
    }
    /* (non-Javadoc)
     * @see pt.opensoft.mail.SimpleEmail#addReplyTo(java.lang.String, java.lang.String)
     */
    public Email addReplyTo( String email, String name ) throws MessagingException {
        if ( _template==null ) {
            return super.addReplyTo(email,name);
        } else {
            throw new RuntimeException("invalid call to addReplyTo() after calling setTemplate()");
        }
    }
    /* (non-Javadoc)
     * @see pt.opensoft.mail.SimpleEmail#setSubject(java.lang.String)
     */
    public Email setSubject( String aSubject ) throws MessagingException {
        if ( _template==null ) {
            return super.setSubject(aSubject);
        } else {
            throw new RuntimeException("invalid call to setSubject() after calling setTemplate()");
        }
    }
    /* (non-Javadoc)
     * @see pt.opensoft.mail.SimpleEmail#setFrom(java.lang.String, java.lang.String)
     */
    public Email setFrom( String email, String name ) throws MessagingException {
        if ( _template==null ) {
            return super.setFrom(email,name);
        } else {
            throw new RuntimeException("invalid call to setFrom() after calling setTemplate()");
        }
    }
    /* (non-Javadoc)
     * @see pt.opensoft.mail.Email#send()
     */
    public void send() throws MessagingException {
        // super.setFrom is called, not this.setFrom, because the override would throw now that a
        // template is set.
        super.setFrom( _template.getFromEmail(), _template.getFromUser() );
		// A reply-to address is added only when its email is non-empty. A reply-to name without an
		// email is rejected with a RuntimeException rather than silently dropped.
		if ( !StringUtil.isEmpty(_template.getReplyToEmail()) ) {
			super.addReplyTo( _template.getReplyToEmail(), _template.getReplyToUser() );
		} else {
			if ( !StringUtil.isEmpty(_template.getReplyToUser()) ) {
				throw new RuntimeException("Missing replyTo-email");
			}
		}
        // Every context key is applied to both the body and subject templates, and this runs
        // before their final text is read below.
        if ( _context!=null ) {
            for (Iterator iterator = _context.keySet().iterator(); iterator.hasNext();) {
                String tag = (String) iterator.next();
                _template.getBodyTemplate().replace( tag, _context.get(tag) );
                _template.getSubjectTemplate().replace( tag, _context.get(tag) );
            }
        }
        // The string returned by reset() is taken as the final subject, after all replacements
        // have been applied.
        String subject = _template.getSubjectTemplate().reset();
        super.setSubject( subject );
        String body = _template.getBodyTemplate().reset();
        super.setMsg( body );
		
		super.send();
    }
    
    /**
     * Like send(), but the from and reply-to template elements are also
     * treated as templates, ie, their expressions are replaced by the context values.
     * @throws MessagingException
     */
    public void sendWithFullContext() throws MessagingException {
        // Unlike send(), each tag is also applied to whichever of the four sender and reply-to
        // templates the template reports it has.
        if ( _context!=null ) {
            for (Iterator iterator = _context.keySet().iterator(); iterator.hasNext();) {
                String tag = (String) iterator.next();
                _template.getBodyTemplate().replace( tag, _context.get(tag) );
                _template.getSubjectTemplate().replace( tag, _context.get(tag) );
                if ( _template.hasFromEmailTemplate() ) {
                    _template.getFromEmailTemplate().replace( tag, _context.get(tag) );
                }
                if ( _template.hasFromUserTemplate() ) {
                    _template.getFromUserTemplate().replace( tag, _context.get(tag) );
                }
                if ( _template.hasReplyToEmailTemplate() ) {
                    _template.getReplyToEmailTemplate().replace( tag, _context.get(tag) );
                }
                if ( _template.hasReplyToUserTemplate() ) {
                    _template.getReplyToUserTemplate().replace( tag, _context.get(tag) );
                }
            }
        }
        String subject = _template.getSubjectTemplate().reset();
        super.setSubject( subject );
        String body = _template.getBodyTemplate().reset();
        super.setMsg( body );
        // The sender is read after the substitution loop, and it is set after subject and body
        // rather than before as in send().
        String fromEmail = _template.getFromEmail();
        String fromUser = _template.getFromUser();
        super.setFrom( fromEmail, fromUser );
        String replyToEmail = _template.getReplyToEmail();
        // The reply-to name comes from its template's reset() only when that template exists;
        // otherwise it stays null, so a missing name never triggers the exception below.
        String replyToUser = null;
        if ( _template.getReplyToUserTemplate()!=null ) {
            replyToUser = _template.getReplyToUserTemplate().reset();
        }
        if ( !StringUtil.isEmpty(replyToEmail) ) {
            super.addReplyTo( replyToEmail, replyToUser );
        } else {
            if ( !StringUtil.isEmpty(replyToUser) ) {
                throw new RuntimeException("Missing replyTo-email");
            }
        }
        
        super.send();
    }
}
