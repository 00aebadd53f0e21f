package pt.opensoft.msgGen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Class to hold a named collection of column names.
 */
public class ColumnNames {

    protected String _name;
    protected Collection _colNames;

    /**
     * Creates an instance of this class from the specified root element.
     * @param root Element containing the collection information.
     */
    public ColumnNames (Element root) {
        _name = root.getAttributeValue("name");
        String colNames = root.getAttributeValue("items");

        // items must be present, since StringTokenizer rejects null. Tokens are not trimmed and
        // empty ones are skipped: "a,,b" gives [a, b], and "a, b" gives [a, " b"].
        StringTokenizer tokenizer = new StringTokenizer(colNames, ",");
        _colNames = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            _colNames.add(tokenizer.nextToken());
        }
    }

    /**
     * @return Name of this collection.
     */
    public String getName() {
        return _name;
    }

    /**
     * @return Column names taken from the comma separated items attribute.
     */
    public Collection getColumnNames() {
        return _colNames;
    }

}
