/*
 * Holds a message template read from a JDOM element: an id, an enabled flag, and XmlRenderer
 * templates for a news body and its post and link parts. The Element constructor fills the fields
 * through the setters. The setters reject null renderers, so a renderer stays null only when the
 * XML lacks the matching element or when the no-argument constructor is used.
 */
package pt.opensoft.mail;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import pt.opensoft.text.Renderer;
import pt.opensoft.xml.XmlRenderer;

public class MessageTemplate {
	protected String _templateId;
	protected Renderer _newsBodyTemplate;
	protected Renderer _postTemplate;
	protected Renderer _linkTemplate;
	
	protected boolean _enabled;
		
	public MessageTemplate() {
	}
	
	public MessageTemplate(Element root) throws DataConversionException {
		// A missing id attribute leaves the id null. An enabled attribute that is present but not
		// a boolean makes getBooleanValue throw DataConversionException.
		Attribute id = root.getAttribute("id");
		if(id != null) {
			_templateId = id.getValue();
		} else {
			_templateId = null;
		}
		
		Attribute enabled = root.getAttribute("enabled");
		if(enabled != null) {
			setEnabled(enabled.getBooleanValue());
		} else {
			setEnabled(true); // Default value for this feature
		}
		
		Element newsBody = root.getChild("newsBody");
		if(newsBody != null) {
			Renderer newsBodyTemplate = new XmlRenderer(newsBody.getText());
			setNewsBodyTemplate(newsBodyTemplate);
			
			// Post and link renderers are read only from an href child of newsBody; without it
			// both stay null. A missing post or link attribute hands null to XmlRenderer.
			Element href = newsBody.getChild("href");
			if(href != null) {
				Renderer postTemplate = new XmlRenderer(href.getAttributeValue("post"));
				setPostTemplate(postTemplate);

				Renderer linkTemplate = new XmlRenderer(href.getAttributeValue("link"));
				setLinkTemplate(linkTemplate);
			}
		}
	}

	public String getTemplateId() {
		return _templateId;
	}
	
	public Renderer getNewsBodyTemplate() {
		return _newsBodyTemplate;
	}
	
	public void setNewsBodyTemplate(Renderer newsBodyTemplate) {
		if(newsBodyTemplate == null) throw new NullPointerException();
		_newsBodyTemplate = newsBodyTemplate;
	}
	
	public Renderer getPostTemplate() {
		return _postTemplate;
	}

	public void setPostTemplate(Renderer postTemplate) {
		if(postTemplate == null) throw new NullPointerException();
		_postTemplate = postTemplate;
	}
	
	public Renderer getLinkTemplate() {
		return _linkTemplate;
	}

	public void setLinkTemplate(Renderer linkTemplate) {
		if(linkTemplate == null) throw new NullPointerException();
		_linkTemplate = linkTemplate;
	}
	
	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}
}
