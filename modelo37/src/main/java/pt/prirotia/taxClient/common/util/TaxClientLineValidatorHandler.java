package pt.prirotia.taxClient.common.util;

import java.util.Map;

/**
 * Checks the numbers of the lines of one table: each must be a positive integer greater than the
 * one before. Gaps are allowed, since empty lines are not written but still counted.
 */
public abstract class TaxClientLineValidatorHandler extends XmlProcessorHandler {

    private long lastLine = 0;

    protected TaxClientLineValidatorHandler() {
        super();
    }

    protected TaxClientLineValidatorHandler(XmlProcessorHandler next, boolean stopChainOnError) {
        super(next, stopChainOnError);
    }

    protected boolean startElement(String uri, String localName, String qName, Map attributes, int depth) throws Exception {
        String value = (String) attributes.get(getLineAttibuteName());
        if (value == null)
            return true;

        long line;
        try {
            line = Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            line = 0;
        }
        if (line <= lastLine) {
            addError(getTableName() + ": número de linha inválido (" + value + ")");
            return false;
        }
        lastLine = line;
        return true;
    }

    /**
     * The attribute that holds the line number.
     */
    protected abstract String getLineAttibuteName();

    /**
     * The table's name, as the user knows it.
     */
    protected abstract String getTableName();
}
