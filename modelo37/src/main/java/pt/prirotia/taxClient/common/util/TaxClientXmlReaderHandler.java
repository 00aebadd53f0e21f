package pt.prirotia.taxClient.common.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Fills the form objects of a declaration from its XML file, the reverse of XmlWriter: below the
 * root each element is a form, whose public "t" tables hold the fields. An element "X-Y" is the
 * field fX_Y or the list lX_Y of a table; a list holds rows, each a new Line_X_Y of the table,
 * whose elements are its columns. A number is stored through setFX_Y, which marks it present.
 */
public abstract class TaxClientXmlReaderHandler extends XmlProcessorHandler {

    private static final int FORM_DEPTH = 1;
    private static final int TABLE_DEPTH = 2;
    private static final int ROW_DEPTH = 3;

    private String dataPackageName;

    /**
     * The form being read.
     */
    protected Object data;

    /**
     * Suffix of the form's key, when one form type may appear several times; null otherwise.
     */
    protected String dataId;

    /**
     * The table of the current element, the list being read and its row.
     */
    private Object table;
    private List list;
    private Class lineClass;
    private Object line;

    protected TaxClientXmlReaderHandler(XmlProcessorHandler next, boolean stopChainOnError, String dataPackageName) {
        super(next, stopChainOnError);
        this.dataPackageName = dataPackageName;
    }

    protected boolean startElement(String uri, String localName, String qName, Map attributes, int depth) throws Exception {
        String name = qName.replace('-', '_');
        if (depth == FORM_DEPTH) {
            data = Class.forName(dataPackageName + "." + getFormClassName(qName)).newInstance();
        } else if (depth == TABLE_DEPTH) {
            list = null;
            table = findTable("f" + name);
            if (table == null) {
                table = findTable("l" + name);
                if (table == null) {
                    addError("Elemento desconhecido: " + qName);
                    return false;
                }
                list = (List) table.getClass().getField("l" + name).get(table);
                lineClass = Class.forName(table.getClass().getName() + "$Line_" + name);
            }
        } else if (depth == ROW_DEPTH && list != null) {
            line = lineClass.newInstance();
            list.add(line);
        }
        return true;
    }

    protected boolean endElement(String uri, String localName, String qName, String text, int depth) throws Exception {
        String name = "f" + qName.replace('-', '_');
        if (depth == FORM_DEPTH) {
            addFormToDeclaration(qName);
            data = null;
        } else if (depth == TABLE_DEPTH && list == null && table != null) {
            setValue(table, name, text, qName);
        } else if (depth == ROW_DEPTH + 1 && line != null) {
            setValue(line, name, text, qName);
        }
        return true;
    }

    /**
     * The table of the form that declares the field, or null.
     */
    private Object findTable(String fieldName) throws IllegalAccessException {
        Field[] tables = data.getClass().getFields();
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].getName().charAt(0) != 't')
                continue;
            try {
                tables[i].getType().getDeclaredField(fieldName);
                return tables[i].get(data);
            } catch (NoSuchFieldException e) {
                // not in this table
            }
        }
        return null;
    }

    /**
     * A field with a has-flag is a number with FractionDigits implied decimals ("123.45" with 2
     * is 12345), handed to its setter; any other is a public String.
     */
    private void setValue(Object target, String fieldName, String text, String qName) throws Exception {
        Class clazz = target.getClass();
        String rest = fieldName.substring(1);
        try {
            clazz.getField("hasF" + rest);
        } catch (NoSuchFieldException e) {
            clazz.getField(fieldName).set(target, text);
            return;
        }
        Class type = clazz.getDeclaredField(fieldName).getType();
        int fractionDigits = clazz.getField(fieldName + "FractionDigits").getInt(target);
        try {
            long value = new BigDecimal(text.trim()).movePointRight(fractionDigits).longValueExact();
            Object argument;
            if (type == Long.TYPE)
                argument = new Long(value);
            else if (type == Short.TYPE && value == (short) value)
                argument = new Short((short) value);
            else if (type == Byte.TYPE && value == (byte) value)
                argument = new Byte((byte) value);
            else
                throw new ArithmeticException();
            clazz.getMethod("setF" + rest, new Class[] { type }).invoke(target, new Object[] { argument });
        } catch (ArithmeticException e) {
            addError("Valor inválido em " + qName + ": " + text.trim());
        } catch (NumberFormatException e) {
            addError("Valor inválido em " + qName + ": " + text.trim());
        }
    }

    /**
     * Stores the form just read (in data) in the declaration; qName is its element.
     */
    protected abstract void addFormToDeclaration(String qName);

    /**
     * The name of the class, in the data package, of the form of that element.
     */
    protected String getFormClassName(String formName) {
        return formName;
    }
}
