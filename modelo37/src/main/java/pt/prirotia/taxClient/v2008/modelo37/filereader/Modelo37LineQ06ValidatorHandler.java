/*
 * Validates the lines of table Q06 during parsing, as the middle link of the handler chain that
 * Modelo37File.read builds. Only elements whose name begins with "Q06" reach the inherited line
 * validation. Its messages use the table name "Quadro 6" and the line attribute "numero", with
 * "<br>" between messages.
 */
package pt.prirotia.taxClient.v2008.modelo37.filereader;

import java.util.Map;

import pt.prirotia.taxClient.common.util.TaxClientLineValidatorHandler;
import pt.prirotia.taxClient.common.util.XmlProcessorHandler;

public class Modelo37LineQ06ValidatorHandler extends TaxClientLineValidatorHandler {

    //Table constants
    public static final String TABLE = "Q06";
    public static final String TABLE_NAME = "Quadro 6";
    public static final String LINE_ATTRIBUTE_NAME = "numero";

    public static final String SEPARATOR = "<br>";

    public Modelo37LineQ06ValidatorHandler() {
        super();
    }

    public Modelo37LineQ06ValidatorHandler(XmlProcessorHandler xmlProcessorHandler) {
        super(xmlProcessorHandler, true);
    }

    @Override
    protected boolean startElement(String uri, String localName, String qName, Map attributes, int depth) throws Exception {
        // Any other element, for example those of Q07 or the form itself, returns true without
        // reaching the inherited validation.
        if (!qName.startsWith(TABLE))
            return true;
        return super.startElement(uri, localName, qName, attributes, depth);
    }


    @Override
    protected String getSeparator() {
        return SEPARATOR;
    }

    @Override
    protected String getLineAttibuteName() {
        return LINE_ATTRIBUTE_NAME;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
