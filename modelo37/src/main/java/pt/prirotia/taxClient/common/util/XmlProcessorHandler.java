package pt.prirotia.taxClient.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One link of the chain that XmlProcessor feeds with the elements of a file. Each handler keeps
 * its own errors; once it has one, a handler built with stopChainOnError passes no more events on.
 */
public abstract class XmlProcessorHandler {

    private XmlProcessorHandler next;
    private boolean stopChainOnError;
    private List errors = new ArrayList();

    protected XmlProcessorHandler() {
        this(null, false);
    }

    protected XmlProcessorHandler(XmlProcessorHandler next, boolean stopChainOnError) {
        this.next = next;
        this.stopChainOnError = stopChainOnError;
    }

    /**
     * Runs startElement of this handler, then of the next ones. An exception is kept as an error.
     */
    public void handleStartElement(String uri, String localName, String qName, Map attributes, int depth) {
        try {
            startElement(uri, localName, qName, attributes, depth);
        } catch (Exception e) {
            addError(qName + ": " + e);
        }
        if (next != null && !(stopChainOnError && !errors.isEmpty()))
            next.handleStartElement(uri, localName, qName, attributes, depth);
    }

    /**
     * Runs endElement of this handler, then of the next ones. An exception is kept as an error.
     */
    public void handleEndElement(String uri, String localName, String qName, String text, int depth) {
        try {
            endElement(uri, localName, qName, text, depth);
        } catch (Exception e) {
            addError(qName + ": " + e);
        }
        if (next != null && !(stopChainOnError && !errors.isEmpty()))
            next.handleEndElement(uri, localName, qName, text, depth);
    }

    /**
     * An element starts; depth is 0 for the root. Returns false when the element is in error.
     */
    protected boolean startElement(String uri, String localName, String qName, Map attributes, int depth) throws Exception {
        return true;
    }

    /**
     * An element ends; text is the text it holds directly.
     */
    protected boolean endElement(String uri, String localName, String qName, String text, int depth) throws Exception {
        return true;
    }

    protected void addError(String message) {
        errors.add(message);
    }

    public List getErrors() {
        return errors;
    }

    public String getErrorListAsString(List errors) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < errors.size(); i++) {
            if (i > 0)
                buffer.append(getSeparator());
            buffer.append(errors.get(i));
        }
        return buffer.toString();
    }

    protected abstract String getSeparator();
}
