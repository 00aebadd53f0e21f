/*
 * Reads a fixed-length record from a Reader one field at a time, following the "field" children of
 * a spec element, each with a name, length and type. Values go into a ListMap keyed by field name
 * in read order, optionally passed through the Formatter first. A field's length can be multiplied
 * by a count held in an earlier field named by numEntries, so the spec order is the read order.
 * When formatting, that count is taken from the stored formatted value.
 */
package pt.opensoft.io;

import java.io.Reader;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;

public class FLVParser {
    protected Element _spec;
    protected Formatter _formatter;

    public FLVParser(Element spec) {
        _spec = spec;
        _formatter = new DefaultFormatter();
    }

    public FLVParser(Element spec, Formatter formatter) {
        _spec = spec;
        _formatter = formatter;
    }

    public ListMap parse(Reader reader) throws ParseException {
        // Stores raw text only, so no formatter is needed on this path.
        return parseAndFormatImpl(reader, false /* don't format */);
    }

    public ListMap parseAndFormat(Reader reader) throws ParseException {
        if (_formatter == null) {
            throw new IllegalArgumentException("Formatter not defined.");
        }
        return parseAndFormatImpl(reader, true /* format */);
    }

    protected ListMap parseAndFormatImpl(Reader reader, boolean format) throws ParseException {
        // readString is called once per field with that field's computed length.
        VariableSizeReader varReader = new VariableSizeReader(reader);

        ListMap _list = new ListHashMap(256);

        List _fieldsList = _spec.getChildren("field");

        int currentIdx = 0;
        for (Iterator iteratorFields = _fieldsList.iterator(); iteratorFields.hasNext();) {

            Element _fieldSpec = (Element) iteratorFields.next();

            String _name = _fieldSpec.getAttribute("name").getValue();
            Attribute _numEntriesAttr = _fieldSpec.getAttribute("numEntries");

            int _length = Integer.parseInt(_fieldSpec.getAttribute("length").getValue());

            // The referenced field must already be stored. A missing one gives null and a
            // NullPointerException, and a non-numeric one a NumberFormatException, and neither is
            // caught here. Example: length 10 with a count field holding "3" reads 30 characters.
            if (_numEntriesAttr != null) {
                // Ver o valor
                int _numEntries = Integer.parseInt(((String)_list.get(_numEntriesAttr.getValue())).trim());
                _length *= _numEntries;
            }

            String _type = _fieldSpec.getAttribute("type").getValue();

            String _field = null;
            try {
                // On a read failure, the fields parsed so far are dumped to the debug log before
                // the ParseException is thrown.
                _field = varReader.readString(_length);
            } catch (Exception e) {
                Logger.getDefault().debug(getPrintedList(_list));
                throw new ParseException(e.getMessage() + " [field:" + _name + "]", currentIdx);
            }

            try {
                // For a flag field, the same raw text is stored under each subField name,
                // formatted with that subField's own spec, and the flag's own name is not stored.
                if (_type.equals(Formatter.FLAG)) {
                    List _subFieldsList = _fieldSpec.getChildren("subField");
                    for (Iterator iteratorSubFields = _subFieldsList.iterator(); iteratorSubFields.hasNext();) {
                        Element _subFieldSpec = (Element) iteratorSubFields.next();
                        String _subFieldName = _subFieldSpec.getAttribute("name").getValue();
                        putField(format, _list, _subFieldName, _field, _subFieldSpec);
                    }
                } else {
                    putField(format, _list, _name, _field, _fieldSpec);
                }
            } catch (Exception e) {
                Logger.getDefault().debug(getPrintedList(_list));
                throw new ParseException(e + ": " + e.getMessage() + " [field:" + _name + "]", currentIdx);
            }
            // currentIdx counts characters consumed so far and serves as the error offset of any
            // ParseException.
            currentIdx += _length;
        }

        return _list;
    }

    private void putField(boolean format, ListMap list, String name, String value, Element spec) throws Exception {
        if (format) {
            value = _formatter.format(value, spec);
        }

        list.put(name, value);
    }

    /**
     * Renders each stored entry as a "name = 'value'" line for the debug dump.
     */
    private String getPrintedList(ListMap valores) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < valores.size(); i++) {
            buffer.append((String)valores.getKey(i)).append(" = '").append((String)valores.getElement(i)).append(
                "'\n"
            );
        }
        return buffer.toString();
    }
}
