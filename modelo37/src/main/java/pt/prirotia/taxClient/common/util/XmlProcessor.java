package pt.prirotia.taxClient.common.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import pt.opensoft.io.ResourceLoader;
import pt.opensoft.io.ResourceNotFoundException;
import pt.opensoft.xml.SelectiveXMLGrammarPoolImpl;

/**
 * Reads a declaration file, checking it against its XML schema, and hands each element to a chain
 * of handlers. The schema is loaded through ResourceLoader from the schema folder and kept for
 * later reads.
 */
public class XmlProcessor extends DefaultHandler {

    private static SelectiveXMLGrammarPoolImpl grammarPool;
    private static String cachedNamespaces;

    private String xsdPath;
    private String schemaLocation;
    private XmlProcessorHandler handler;

    private List errors;
    private int depth;
    private StringBuffer text;

    /**
     * Prepares the schema cache of these namespaces; calling it again with the same ones keeps it.
     */
    public static synchronized void initStaticInformation(String namespaces) {
        if (grammarPool == null || !namespaces.equals(cachedNamespaces)) {
            grammarPool = new SelectiveXMLGrammarPoolImpl(namespaces);
            cachedNamespaces = namespaces;
        }
    }

    /**
     * @param xsdPath folder of the schema files, e.g. "/v2008/xsd/"
     * @param schemaLocation namespace and schema file pairs, e.g. "http://... Modelo37.xsd"
     */
    public XmlProcessor(String xsdPath, String schemaLocation, XmlProcessorHandler handler) {
        this.xsdPath = xsdPath;
        this.schemaLocation = schemaLocation;
        this.handler = handler;
    }

    /**
     * Parses the file and returns the schema errors and the first handler's errors, each one
     * message; empty when the file is right. A file that is not well-formed throws SAXException.
     */
    public List read(Reader reader) throws IOException, SAXException {
        errors = new ArrayList();
        depth = 0;
        text = new StringBuffer();

        SAXParser parser = grammarPool == null ? new SAXParser() : new SAXParser(null, grammarPool);
        parser.setFeature("http://xml.org/sax/features/validation", true);
        parser.setFeature("http://apache.org/xml/features/validation/schema", true);
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemaLocation);
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        parser.setEntityResolver(this);
        parser.parse(new InputSource(reader));

        errors.addAll(handler.getErrors());
        return errors;
    }

    /**
     * The schema is looked up by its file name in the schema folder, whatever the path the parser
     * made of it.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        String fileName = systemId.substring(systemId.lastIndexOf('/') + 1);
        try {
            InputSource source = new InputSource(ResourceLoader.getResourceStream(xsdPath + fileName));
            source.setSystemId(systemId);
            return source;
        } catch (ResourceNotFoundException e) {
            throw new SAXException("Esquema " + fileName + " não encontrado", e);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        Map attributes = new HashMap();
        for (int i = 0; i < atts.getLength(); i++)
            attributes.put(atts.getQName(i), atts.getValue(i));
        text.setLength(0);
        handler.handleStartElement(uri, localName, qName, attributes, depth++);
    }

    public void endElement(String uri, String localName, String qName) {
        handler.handleEndElement(uri, localName, qName, text.toString(), --depth);
        text.setLength(0);
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void warning(SAXParseException e) {
    }

    public void error(SAXParseException e) {
        errors.add("Linha " + e.getLineNumber() + ": " + e.getMessage());
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw new SAXException("Linha " + e.getLineNumber() + ": " + e.getMessage(), e);
    }
}
