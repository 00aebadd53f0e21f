/*
 * Base for validators that check XML documents element by element. Each instance owns one
 * XmlReader and registers itself as both the element processor and the SAX error handler.
 * Subclasses supply the element checks and may set schemas. Parser errors and processor failures
 * are collected as ValidationException entries and returned by validate instead of being thrown.
 */
package pt.opensoft.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pt.opensoft.field.AbstractValidator;
import pt.opensoft.field.MaxErrorsExceededException;
import pt.opensoft.field.ValidationException;

public abstract class XmlValidator extends AbstractValidator 
								   implements XmlProcessor, ErrorHandler {

	protected XmlReader reader;

	public XmlValidator(String name) {
		super(name);
		this.reader = new XmlReader(this);
		// Registering as error handler sends parser warnings and errors to the methods below,
		// which record them.
		this.reader.setErrorHandler(this);
	}

	protected void setSchema(String schemas) {
		this.reader.setSchema(schemas);
	}

	public Vector validate(Object obj) {
		try {
			if (obj instanceof File) {
				this.reader.parse((File) obj);
			} else if (obj instanceof InputStream) {
				this.reader.parse((InputStream) obj);
			} else if (obj instanceof Reader) {
				this.reader.parse((Reader) obj);
			} else {
				// Only File, InputStream and Reader are accepted; obj must not be null, since
				// getClass is called on it here.
				throw new IllegalArgumentException("validate(" + obj.getClass().getName() + ") not implemented");
			}
		} catch (MaxErrorsExceededException e) {
			// Do nothing - exception set for quickly returning from parser
		} catch (SAXParseException e) {
			// Do nothing - error already added
		} catch (SAXException e) {
			// Other SAX errors, such as a processing instruction or a processor failure, are
			// recorded without a position. A MaxErrorsExceededException caught above just ends the
			// parse quietly, and a SAXParseException was already recorded by the handlers below.
			error(new ValidationException("XML", e.getLocalizedMessage()));
		} catch (RuntimeException e) {
			// Rethrow
			throw e;
		} catch (Exception e) {
			// Errors here, such as a failed read, are recorded, while runtime exceptions like a
			// start/end name mismatch are passed on to the caller.
			error(new ValidationException("XML", e.getLocalizedMessage()));
		}
		// Errors found before the parse stopped are returned, including those recorded by the
		// handlers.
		return getErrors();
	}

	
	// XmlProcessor
	public abstract void startElement(XmlElement element, int line, int column) throws Exception;
	public abstract void endElement(XmlElement element, int line, int column) throws Exception;
	
	// ErrorHandler
	public void warning(SAXParseException exception) throws SAXException {
		// Warnings are recorded as errors, but the parse continues.
		error(new ValidationException("XML", exception.getLocalizedMessage(), exception.getLineNumber(), exception.getColumnNumber()));		
	}

	public void error(SAXParseException exception) throws SAXException {
		error(new ValidationException("XML", exception.getLocalizedMessage(), exception.getLineNumber(), exception.getColumnNumber()));
		// Rethrowing stops the parse at the first error; validate catches it without adding a
		// second entry.
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		error(new ValidationException("XML", exception.getLocalizedMessage(), exception.getLineNumber(), exception.getColumnNumber()));
		// Same as error, but the stack trace is also printed to standard error.
		exception.printStackTrace();
		throw exception;
	}

	public void setEntityResolver(EntityResolver resolver) {
		this.reader.setEntityResolver(resolver);
	}
	
}
