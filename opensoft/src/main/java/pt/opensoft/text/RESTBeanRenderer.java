package pt.opensoft.text;

import org.jdom.Element;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.xml.XmlRenderer;

/**
 * This class is meant to standardize all REST response beans. It provides methods to render
 * {@link InvalidRequest} objects and to read them back from a jdom {@link Element}.<p>
 * By default all tag() methods will render the content as CDATA           
 */
public class RESTBeanRenderer extends XmlRenderer {

  /**
   * Written as the responseCode when there is nothing to report, so readers can compare
   * getResponseCode against it.
   */
  public static final int RESPONSE_OK = 0;
  
  /**
   * Renders a {@link InvalidRequest} object
   */
  public void renderInvalid(final InvalidRequest invRequest) {
    // A null request renders only responseCode 0, with no input or message tags.
    if (invRequest != null) {
      this.tag("responseCode", invRequest.getErrorCode());
      // Null input is rendered as an empty tag instead of being passed on.
      this.tag("input", (invRequest.getInput() != null) ? invRequest.getInput() : "");
      this.tag("message", invRequest.getWarning());           
    } else {
      this.tag("responseCode", RESPONSE_OK);
    }
  }

	/**
	 * Extracts the response code from a jdom {@link Element}.
	 */
	public static int getResponseCode(Element root) {
	  final Element responseCode = root.getChild("responseCode");
		// responseCode must be present and numeric; otherwise getChild returns null or parseInt
		// throws.
		return Integer.parseInt(responseCode.getTextTrim());
	}

  /**
   * Gets a {@link InvalidRequest} object from an jdom {@link Element}
   */
  public static InvalidRequest renderInvalidRequest(final Element root) {
    final Element input = root.getChild("input");
    final Element message = root.getChild("message");
    final Element responseCode = root.getChild("responseCode");

    // input and message may be absent and then become null; only responseCode is required.
    return new InvalidRequest(input != null ? input.getTextTrim() : null, 
        message != null ? message.getTextTrim() : null,
            Integer.parseInt(responseCode.getTextTrim()));
  }

	public XmlRenderer tag(String name, Object value) {
		// Boxed values such as the int response code are converted to text and so also end up as
		// CDATA.
		return tag(name, value.toString());
	}

	public XmlRenderer tag(String name, String value) {
		return super.tag(name, cdata(value));
	}

	public XmlRenderer tag(String name, String attributes, String value, boolean newLineBefore) {
		return super.tag(name, attributes, cdata(value), newLineBefore);
	}
}
