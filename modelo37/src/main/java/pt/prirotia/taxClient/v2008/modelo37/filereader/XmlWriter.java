/*
 * Serialises form objects to XML by reflection, following naming conventions in the form classes
 * rather than a schema. write opens the root element for the given tax, writes each form and
 * closes the root. In each form, public fields starting with 't' are tables; each table field
 * becomes a simple element or, if it is a List, a list element with one row element per non-empty
 * line. Numeric values are longs behind a "hasF" presence flag, a "getF" getter and a
 * "FractionDigits" field, and are formatted by NumberUtil.toXSDNumericType with '.' as separator.
 * Tag suffixes and line numbering are set through the setters before write.
 */
package pt.prirotia.taxClient.v2008.modelo37.filereader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pt.opensoft.io.WriterAppender;
import pt.opensoft.text.Base64Encoder;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NumberUtil;
import pt.opensoft.util.StringUtil;
import pt.opensoft.xml.XmlRenderer;
import pt.opensoft.xml.XmlUtil;

public class XmlWriter extends DefaultHandler {

    static public final String YEAR = "2008";
    static public final String DEFAULT_NAMESPACE = "xmlns=\"http://www.dgci.gov.pt/";
    static public final String XSI_NAMESPACE = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    static public final String SCHEMA_LOCATION = "xsi:schemaLocation=\"http://www.dgci.gov.pt/";

    static public final char TABLE_PREFIX = 't';
    static public final char FIELD_PREFIX = 'f';
    /**
     * Prefix of a numeric field's boolean presence flag; fields whose names contain it, or contain
     * FractionDigits, are never written as elements themselves.
     */
    static public final String NUMERIC_FIELD_PREFIX = "hasF";
    private static final String FRACTION_DIGITS_SUFIX = "FractionDigits";
    private static final String GETTER_PREFIX = "getF";
    private static final String LIST_PREFIX = "l";
    /**
     * Removed from a list tag when deriving its row tag, after which ROW_SUFFIX is appended.
     */
    private String LIST_SUFFIX = "-lista";
    private String ROW_SUFFIX = "-linha";
    private static final String ERRORS_FIELD = "errors";

    private static final char DECIMAL_SEPARATOR = '.';

    private boolean numberedList = false;

    public void write(WriterAppender writerAppender, List annexs, String tax, Map attributes)
            throws IOException, SAXException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, NoSuchFieldException {


        // The renderer is initialised before the header and reset after the footer, and write also
        // closes the appender it was given.
        XmlStreamRenderer renderer = new XmlStreamRenderer(writerAppender);
        renderer.init();

        writeHeader(renderer, tax, attributes);

        for (int i = 0; i < annexs.size(); i++) {
            Object annex = annexs.get(i);
            writeForm(renderer, annex);
        }

        writeFooter(renderer, tax);

        renderer.reset();
        writerAppender.close();
    }

    /**
     * The default namespace is the fixed base followed by year and tax, and the schema location
     * pairs that namespace with <tax>.xsd. For tax "Modelo37", the namespace ends in
     * "2008/Modelo37" and the schema file is "Modelo37.xsd". Extra attributes follow in the map's
     * iteration order.
     */
    private void writeHeader(XmlStreamRenderer renderer, String tax, Map attributes) {

        StringBuffer rootAttributes = new StringBuffer();
        rootAttributes.append(DEFAULT_NAMESPACE).append(YEAR).append("/").append(tax).append("\" ");
        rootAttributes.append(XSI_NAMESPACE).append(" ");
        rootAttributes.append(SCHEMA_LOCATION).append(YEAR).append("/").append(tax).append(" ").append(tax).append(".xsd\" ");

        for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            rootAttributes.append(key).append("=\"").append(attributes.get(key)).append("\" ");
        }
        renderer.startTag(tax, rootAttributes.toString(), true);
    }

    private void writeForm(XmlStreamRenderer renderer, Object data)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, NoSuchFieldException {

        Class dataClass = data.getClass();

        // Each form class must have a public getName method, whose result becomes the form's
        // element name.
        Method getName = dataClass.getMethod("getName");
        String dataName = (String)getName.invoke(data);
        
        renderer.startTag(dataName, true);

        // getFields returns public fields only, inherited ones included; those whose names start
        // with 't' (such as t6 on Rosto) are tables, and every other field is ignored.
        Field fields[] = dataClass.getFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            String tableName = field.getName();

            if (tableName.charAt(0) == TABLE_PREFIX)
                writeTable(field, data, renderer);
        }

        renderer.endTag(dataName);
    }

    private void writeTable(Field table, Object data, XmlStreamRenderer renderer)
            throws IllegalAccessException, NoSuchMethodException, NoSuchFieldException, InvocationTargetException {

        Object tableInstance = table.get(data);
        // Columns come from the declared type of the table field, and getDeclaredFields includes
        // non-public fields, which getSimpleFieldValue treats as numeric.
        Class clazz = table.getType();
        Field fields[] = clazz.getDeclaredFields();
        for (int j = 0; j < fields.length; j++) {
            Field field = fields[j];

            if (isListField(field))
                writeListField(renderer, field, tableInstance);
            else
                writeSimpleField(renderer, field, tableInstance);
        }
    }

    private boolean isListField(Field field) {
        return List.class.isAssignableFrom(field.getType());
    }

    private boolean writeSimpleField(XmlStreamRenderer renderer, Field field, Object tableInstance)
            throws IllegalAccessException, NoSuchMethodException, NoSuchFieldException, InvocationTargetException {

        String fieldName = field.getName();
        // A null result (from an unset numeric value, a flag or digits field, or a null public
        // field) produces no element.
        String fieldValue = getSimpleFieldValue(field, tableInstance);

        if (fieldValue != null)
            renderer.tag(getFieldName(fieldName), null, XmlUtil.escapeElementEntities(fieldValue));

        return false;
    }

    private boolean writeListField(XmlStreamRenderer renderer, Field field, Object tableInstance)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, NoSuchFieldException {

        String fieldName = field.getName();
        // Any List field whose name contains "errors" is skipped.
        if (fieldName.indexOf(ERRORS_FIELD) != -1)
            return false;

        Object listInstance = field.get(tableInstance);

        // Only ArrayList instances are written; null and other List implementations produce
        // nothing.
        if (listInstance instanceof ArrayList) {
            ArrayList list = (ArrayList) listInstance;

            // Example: field lQ06_01 gives list tag Q06-01; with the default suffixes its row tag
            // is Q06-01-linha, and with Modelo37File's ROW_SUFFIX it is Q06-01-l.
            String listTag = fieldName.substring(LIST_PREFIX.length()).replace('_', '-');
            String rowTag = StringUtil.replace(listTag, LIST_SUFFIX, "");
            rowTag += ROW_SUFFIX;

            // The list element is opened lazily at the first non-empty line, so a list whose lines
            // all report isEmpty writes nothing at all.
            boolean isListEmpty = true;

            for (int index = 0; index < list.size(); index++) {
                Object lineInstance = list.get(index);

                Class lineClass = lineInstance.getClass();

                // Every line class needs a public isEmpty method returning Boolean, and empty
                // lines are skipped.
                Method isEmptyMethod = lineClass.getMethod("isEmpty");
                boolean isLineEmpty = ((Boolean)isEmptyMethod.invoke(lineInstance)).booleanValue();

                if (!isLineEmpty) {
                    if (isListEmpty) {
                        renderer.startTag(listTag);
                        isListEmpty = false;
                    }
                    
                    if (isNumberedList()) {
                        // Lines are numbered by their position in the list.
                        long lineNumber = index+1; 
                        renderer.startTag(rowTag, "numero=\"" + lineNumber + "\"");
                    }
                    else {
                        renderer.startTag(rowTag);
                    }
                    
                    isLineEmpty = false;
                }

                if (isLineEmpty)
                    continue;

                // Every declared field of the line class, flag and digits fields included, goes to
                // writeListColumn, which filters them.
                Field listColumns[] = lineClass.getDeclaredFields();

                for (int j = 0; j < listColumns.length; j++) {
                    Field listColumn = listColumns[j];

                    writeListColumn(lineClass, listColumn, lineInstance, renderer);
                }

                if (!isLineEmpty) {
                    renderer.endTag(rowTag);
                }
            }

            if (!isListEmpty) {
                renderer.endTag(listTag);
            }

        }
        return false;
    }

    private void writeListColumn(Class lineClass, Field listColumn, Object lineInstance, XmlStreamRenderer renderer)
            throws IllegalAccessException, InvocationTargetException, NoSuchFieldException, NoSuchMethodException {

        String fieldName = listColumn.getName();
        // Flag and digits columns only describe another column and are consumed when that column
        // is written.
        if (fieldName.indexOf(NUMERIC_FIELD_PREFIX) != -1 || fieldName.indexOf(FRACTION_DIGITS_SUFIX) != -1)
            return;
        
        // The first character is dropped, so a column fValor gets tag name Valor, and hasFValor is
        // then looked up as its presence flag.
        String tagName = fieldName.substring(1);
        
        Field numericField = null;
        
        try {            
            // getField finds public fields only. If the flag exists and is true, the value comes
            // from getF<name> together with <name>FractionDigits and is written as a number; if it
            // exists and is false, nothing is written.
            numericField = lineClass.getField(NUMERIC_FIELD_PREFIX + tagName);
            if (numericField.getBoolean(lineInstance)) {
                Object fieldValue = lineClass.getMethod(GETTER_PREFIX + tagName).invoke(lineInstance);
                
                Field fieldFractionDigits = lineClass.getField(fieldName + FRACTION_DIGITS_SUFIX);
                Object fieldFractionDigitsValue = fieldFractionDigits.get(lineInstance);
                
                String fieldStringValue = NumberUtil.toXSDNumericType(Long.parseLong(fieldValue.toString()),
                    Integer.parseInt(fieldFractionDigitsValue.toString()), DECIMAL_SEPARATOR);
                renderer.tag(tagName.replace('_', '-'), null, fieldStringValue);
            }
        } 
        catch(NoSuchFieldException e) {
            // not a numeric column; written as plain text below
        }

        // Reached only when no public hasF flag was found; the column must then be a public String
        // field, which is written escaped and skipped when null.
        if (numericField == null) {
            Field nonNumericField = lineClass.getField(fieldName);
            Object fieldValue = nonNumericField.get(lineInstance);
            if (fieldValue != null) {
                renderer.tag(tagName.replace('_', '-'), null, XmlUtil.escapeElementEntities((String)fieldValue));
            }
        }
    }

    private String getSimpleFieldValue(Field field, Object instance)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, NoSuchFieldException {

        String name = field.getName();
        Class clazz = instance.getClass();

        if (name.indexOf(NUMERIC_FIELD_PREFIX) != -1 || name.indexOf(FRACTION_DIGITS_SUFIX) != -1) {
            return null;
        }
        // Public fields are written as text: DateTime values via formatDate, byte arrays in
        // Base64, and anything else via toString; non-public fields are taken to be numeric.
        if (Modifier.isPublic(field.getModifiers())) {
            Object value = field.get(instance);
            if (value == null) {
                return null;
            } else if (value instanceof DateTime) {
                DateTime dateTimeValue = (DateTime) value;
                return dateTimeValue.formatDate();
            } else if (value instanceof byte[]) {
                return Base64Encoder.encodeBuffer((byte [])value);
            } else {
                return value.toString();
            }
        }
        else {

            // For a field named fQ01_Declarante this reads hasFQ01_Declarante,
            // fQ01_DeclaranteFractionDigits and getFQ01_Declarante, the same accessor names
            // Modelo37File uses on the Rosto tables.
            Field fieldHas = clazz.getField(NUMERIC_FIELD_PREFIX + name.substring(1));
            Object fieldHasValue = fieldHas.get(instance);

            Field fieldFractionDigits = clazz.getField(name + FRACTION_DIGITS_SUFIX);
            Object fieldFractionDigitsValue = fieldFractionDigits.get(instance);
            
            // An unset value yields null, so no element is written; the digits field has already
            // been looked up, so it must exist even in that case.
            if (fieldHasValue.toString().equals("false")){
                return null;
            }
            
            String methodName = GETTER_PREFIX + name.substring(1);

            Method getter = clazz.getMethod(methodName);
            Object getterValue = getter.invoke(instance);
            
            return NumberUtil.toXSDNumericType(Long.parseLong(getterValue.toString()),
                Integer.parseInt(fieldFractionDigitsValue.toString()), DECIMAL_SEPARATOR);
        }
    }
    
    /**
     * Drops the leading character and turns underscores into hyphens, so fQ01_Declarante becomes
     * Q01-Declarante.
     */
    private String getFieldName(String field) {
        if (field.indexOf(NUMERIC_FIELD_PREFIX) != -1) {
            return field.substring(4).replace('_', '-');
        }
        return field.substring(1).replace('_', '-');
    }

    private void writeFooter(XmlStreamRenderer renderer, String tax) {
        renderer.endTag(tax);
    }

    /**
     * Only exposes XmlRenderer's constructor that takes a WriterAppender.
     */
    class XmlStreamRenderer extends XmlRenderer {

        public XmlStreamRenderer(WriterAppender writerAppender) {
            super(writerAppender);
        }
    }

    public String getLIST_SUFFIX() {
        return LIST_SUFFIX;
    }

    /**
     * The suffixes and numberedList are read while write runs, so they must be set before write is
     * called.
     */
    public void setLIST_SUFFIX(String list_suffix) {
        LIST_SUFFIX = list_suffix;
    }

    public String getROW_SUFFIX() {
        return ROW_SUFFIX;
    }

    public void setROW_SUFFIX(String row_suffix) {
        ROW_SUFFIX = row_suffix;
    }

    public boolean isNumberedList() {
        return numberedList;
    }

    public void setNumberedList(boolean numberedList) {
        this.numberedList = numberedList;
    }
}
