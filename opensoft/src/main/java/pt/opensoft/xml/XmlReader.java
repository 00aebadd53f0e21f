/*
 * Streams an XML document through a SAX parser and reports each element to an XmlProcessor. As the
 * parser fires start and end events, the reader builds an XmlElement, keeps open elements on one
 * stack, and keeps each ancestor's partly collected text on a second stack. Element text is
 * complete only when the end callback runs. Processor failures are turned into ValidationException
 * with the element's position. startDocument must run before any element event because it creates
 * both stacks.
 */
package pt.opensoft.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import pt.opensoft.field.ValidationException;
import pt.opensoft.util.WrappedRuntimeException;

public class XmlReader implements ContentHandler {
	protected Locator locator;

	protected XMLReader parser;

	protected XmlProcessor processor;

	protected Stack elements;

	/**
	 * Java charset name used to decode every InputStream. Because the parser then gets characters,
	 * not bytes, any encoding named in the document's declaration does not change how the bytes
	 * are read.
	 */
	public static final String DEFAULT_ENCODING = "ISO8859_1";
	
	protected StringBuffer text;

	/**
	 * Holds the enclosing elements' text buffers while a child is open. Its depth always matches
	 * the elements stack.
	 */
	private Stack texts;

	public XmlReader(XmlProcessor processor) {
		this(processor, createParser());
	}

	private static XMLReader createParser() {
		// External general and parameter entities are not expanded, and an external DTD is not
		// loaded when not validating.
		SAXParser parser = new SAXParser();
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXNotRecognizedException e) {
			throw new WrappedRuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
		return parser;
	}

	public XmlReader(XmlProcessor processor, XMLReader parser) {
		this.processor = processor;
		this.parser = parser;
		// The reader is its own content handler, so every parse reports through the methods below.
		setContentHandler(this);
	}
	
	public void parse(File file) throws SAXException, IOException {
		InputStream is = new FileInputStream(file);
		try {
			parse(is);
		} finally {
			is.close();
		}
	}
	
	public void parse(InputStream is) throws SAXException, IOException {
		// Closing this reader also closes the caller's stream, which cannot be read again
		// afterwards.
		Reader reader = new InputStreamReader(is, DEFAULT_ENCODING);
		try {
			parse(reader);
		} finally {
			reader.close();
		}
	}

	public void parse(Reader reader) throws SAXException, IOException {
		InputSource is = new InputSource(reader);
		parser.parse(is);
	}

	protected void setContentHandler(ContentHandler handler) {
		parser.setContentHandler(handler);
	}

	protected void setEntityResolver(EntityResolver resolver) {
		parser.setEntityResolver(resolver);
	}
	
	protected void setErrorHandler(ErrorHandler handler) {
		parser.setErrorHandler(handler);
	}

	public void setFeature(String key, boolean state) {
		try {
			parser.setFeature(key, state);
		} catch (SAXNotRecognizedException e) {
			throw new WrappedRuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public void setProperty(String key, String value) {
		try {
			parser.setProperty(key, value);
		} catch (SAXNotRecognizedException e) {
			throw new WrappedRuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Turns on DTD and XML Schema validation with full checking. The schemas string follows the
	 * Xerces schema-location format of space-separated namespace and location pairs.
	 */
	public void setSchema(String schemas) {
		setFeature("http://xml.org/sax/features/validation", true);
		setFeature("http://apache.org/xml/features/validation/schema", true);
		setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
		setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemas);
	}
	
	
	// ContentHandler
	public void setDocumentLocator(Locator l) {
		locator = l;
	}

	public void startDocument() throws SAXException {
		// New stacks for each document, so a reader can be reused for another parse once a parse
		// has finished.
		elements = new Stack();
		texts = new Stack();
	}
	
	public void endDocument() throws SAXException {
		locator = null;
		elements = null;
		texts = null;
	}
	
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void startElement(String uri, String localName, String fullName, Attributes atts) throws SAXException {
		// The position is read from the locator during the start event and kept on the element, so
		// both callbacks and any error report use the start tag's position.
		XmlElement element = new XmlElement(localName, locator.getLineNumber(), locator.getColumnNumber());

		for (int i = 0; i < atts.getLength(); i++) {
			// Attributes are keyed by local name with the prefix dropped, so two attributes that
			// differ only in namespace collide and the later one wins.
			element.setAttribute(atts.getLocalName(i), atts.getValue(i));
		}

		this.elements.push(element);
		this.texts.push(this.text);
		// Saves the parent's text and starts this element with none, so text inside a child never
		// mixes with the parent's.
		this.text = null;
		try {
			this.processor.startElement(element, element.getLine(), element.getColumn());
		} catch (ValidationException e) {
			// Let it through without wrapping it again
			throw e;
		} catch (SAXException e) {
			// Let it through without wrapping it again
			throw e;
		} catch (Exception e) {
			// Some exceptions carry no message; the class name is used then, so the error still
			// says what failed.
			String message = (e.getLocalizedMessage() == null) ? e.getClass().getName() : e.getLocalizedMessage();
			throw new ValidationException("XML", message, element.getLine(), element.getColumn());
		}
	}

	public void endElement(String uri, String localName, String fullName) throws SAXException {
		XmlElement element = (XmlElement) this.elements.pop();

		// Pops the element opened last; a different local name means start and end events did not
		// pair up.
		if (!element.getName().equals(localName)) {
			throw new IllegalArgumentException(localName + " != " + element.getName());
		}
		
		// Hand the accumulated text to the element before it is processed
		if (this.text != null) {
			// Each element collects its own text; the parent's text is set aside while a child is
			// open. For <a>x<b>y</b>z</a>, b gets "y" and a gets "xz".
			element.setText(this.text.toString());
			this.text = null;
		}
		// Restores the parent's buffer, or null at the root, so text after this child keeps
		// collecting for the parent.
		this.text = (StringBuffer) this.texts.pop();
		
		try {
			this.processor.endElement(element, element.getLine(), element.getColumn());		
		} catch (ValidationException e) {
			// Let it through without wrapping it again
			throw e;
		} catch (SAXException e) {
			// Let it through without wrapping it again
			throw e;
		} catch (Exception e) {
			String message = (e.getLocalizedMessage() == null) ? e.getClass().getName() : e.getLocalizedMessage();
			// This path also passes the original exception as the cause of the
			// ValidationException.
			throw new ValidationException("XML", message, element.getLine(), element.getColumn(), e);
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Accumulate text, which may arrive in several chunks
		if (this.text == null) {
			// The first chunk sets the starting size; StringBuffer grows as later chunks arrive.
			this.text = new StringBuffer(length);
		}

		text.append(ch, start, length);
	}
	
	/**
	 * Discarded, so such whitespace never becomes part of element text.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}
	
	public void processingInstruction(String target, String data) throws SAXException {
		// Any processing instruction aborts the parse. The XML declaration is not reported as one,
		// so it is unaffected.
		throw new SAXException("Processing Instructions not allowed");
	}

	public void skippedEntity(String name) throws SAXException {
	}

	
}
