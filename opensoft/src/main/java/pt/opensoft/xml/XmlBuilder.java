package pt.opensoft.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds an org.jdom Document from XML text, optionally validating it against an XML Schema.
 * Validation errors are collected (as SAXParseException) and returned by parse; a document that
 * is not well formed makes parse throw JDOMException.
 */
public class XmlBuilder {

	protected static final String PARSER = "org.apache.xerces.parsers.SAXParser";

	protected boolean _validate;

	protected String _schema;

	protected boolean _namespaced;

	protected Document _document;

	public XmlBuilder(boolean validate) {
		_validate = validate;
	}

	/**
	 * @param schema the schema location, or with namespaced "namespace location" pairs
	 * @param namespaced whether the schema has a target namespace
	 */
	public void setSchema(String schema, boolean namespaced) {
		_schema = schema;
		_namespaced = namespaced;
	}

	/**
	 * @return the validation errors (SAXParseException), empty when there are none
	 */
	public List parse(Reader reader) throws IOException, JDOMException {
		final List errors = new ArrayList();

		SAXBuilder builder = new SAXBuilder(PARSER, _validate);
		if (_validate && _schema != null) {
			builder.setFeature("http://apache.org/xml/features/validation/schema", true);
			builder.setProperty(_namespaced
					? "http://apache.org/xml/properties/schema/external-schemaLocation"
					: "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", _schema);
		}
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) {
				errors.add(e);
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});

		_document = builder.build(reader);
		return errors;
	}

	public Document getDocument() {
		return _document;
	}
}
