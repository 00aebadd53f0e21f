/*
 * Describes an email template read from a JDOM element. It holds sender and reply-to addresses and
 * names, a subject and a body, each as an XmlRenderer, plus enabled and footer flags. String
 * getters return the text from the renderer's reset, or null when that part is absent; the
 * Template getters return the renderers themselves. The footer is appended to the body renderer,
 * so the body must be set before setFooter.
 */
package pt.opensoft.mail;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import pt.opensoft.text.Renderer;
import pt.opensoft.util.StringUtil;
import pt.opensoft.xml.XmlRenderer;

public class Template {
	protected String _id;
	protected Renderer _fromEmail;
	protected Renderer _fromUser;
	protected Renderer _replyToEmail;
	protected Renderer _replyToUser;
	protected Renderer _subjectTemplate;
	
	protected Renderer _bodyTemplate;
	protected boolean _enabled;
	protected boolean _hasFooter;
	
	public Template() {
	}
	
	public Template(Element root) throws DataConversionException {
		// The id attribute is required, since setId throws on null. from-email and from-user may
		// be absent and then stay null. Reply-to values are set only when non-empty, because their
		// setters throw on null.
		setId(root.getAttributeValue("id"));
		setFromEmail(root.getAttributeValue("from-email"));
		
		setFromUser(root.getAttributeValue("from-user"));
		
		if (!StringUtil.isEmpty(root.getAttributeValue("replyTo-email")))
			setReplyToEmail(root.getAttributeValue("replyTo-email"));
		
		if (!StringUtil.isEmpty(root.getAttributeValue("replyTo-user")))
			setReplyToUser(root.getAttributeValue("replyTo-user"));
		
		Attribute enabled = root.getAttribute("enabled");
		if(enabled != null) {
			setEnabled(enabled.getBooleanValue());
		} else {
			setEnabled(true); // Default value for this feature
		}
		
		Renderer subjectTemplate = new XmlRenderer(root.getAttributeValue("subject"));
		setSubjectTemplate(subjectTemplate);

		Renderer bodyTemplate = new XmlRenderer(root.getChildText("body"));
		setBodyTemplate(bodyTemplate);
		
		// The footer is read after the body so that setFooter can append to the existing body
		// renderer.
		if(root.getChild("footer") != null)
			setFooter(root.getChildText("footer"));
	}

	public String getId() {
		return _id;
	}
	
	public void setId(String id) {
		if(id == null) throw new NullPointerException();
		_id = id;
	}
	
	public String getFromEmail() {
		return _fromEmail != null ? _fromEmail.reset(): null;
	}

	public boolean hasFromEmailTemplate() {
		return _fromEmail != null;
	}
	
	/**
	 * A null argument clears the template, whereas the reply-to setters throw on null.
	 */
	public void setFromEmail(String fromEmail) {
		if (fromEmail == null)
			_fromEmail = null;
		else
			_fromEmail = new XmlRenderer(fromEmail);
	}
	
	public String getFromUser() {
		return _fromUser != null ? _fromUser.reset(): null;
	}

	public void setFromUser(String fromUser) {
		if (fromUser == null)
			_fromUser = null;
		else
			_fromUser = new XmlRenderer(fromUser);
	}
	
	public String getReplyToEmail() {
		return _replyToEmail != null ? _replyToEmail.reset() : null;
	}
	
	public void setReplyToEmail(String replyToEmail) {
		if(replyToEmail == null) throw new NullPointerException();
		_replyToEmail = new XmlRenderer(replyToEmail);
	}
	
	public String getReplyToUser() {
		return _replyToUser != null ? _replyToUser.reset() : null;
	}
	
	public void setReplyToUser(String replyToUser) {
		if(replyToUser == null) throw new NullPointerException();
		_replyToUser = new XmlRenderer(replyToUser);
	}
	
	public Renderer getFromEmailTemplate() {
		return _fromEmail;
	}
	
	public Renderer getFromUserTemplate() {
		return _fromUser;
	}
	
	public boolean hasFromUserTemplate() {
		return _fromUser != null;
	}
	
	public Renderer getReplyToEmailTemplate() {
		return _replyToEmail;
	}
	
	public boolean hasReplyToEmailTemplate() {
		return _replyToEmail != null;
	}
	
	public Renderer getReplyToUserTemplate() {
		return _replyToUser;
	}
	
	public boolean  hasReplyToUserTemplate() {
		return _replyToUser != null;
	}
	
	public Renderer getSubjectTemplate() {
		return _subjectTemplate;
	}
	
	public void setSubjectTemplate(Renderer subjectTemplate) {
		if(subjectTemplate == null) throw new NullPointerException();
		_subjectTemplate = subjectTemplate;
	}
	
	public Renderer getBodyTemplate() {
		return _bodyTemplate;
	}
	
	public void setBodyTemplate(Renderer bodyTemplate) {
		if(bodyTemplate == null) throw new NullPointerException();
		_bodyTemplate = bodyTemplate;
	}
	
	public void setFooter(String footer) {
		// Each call appends the footer text to the body again. A null footer only clears the flag
		// and leaves the body unchanged. This throws NullPointerException if no body renderer has
		// been set yet.
		_hasFooter = footer != null;
		if(_hasFooter) _bodyTemplate.append(footer);
	}
	
	public boolean hasFooter() {
		return _hasFooter;
	}
	
	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}
}
