package pt.opensoft.msgGen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

/** Class representing one block as described in the specification. */
public class Block {

    /** Contains all fields that EXISTs in this block. */
    protected Collection _fields;

    /** Total length of all fields combined, excluding the fields with varying lengths. */
    protected int _fieldsLength;

    /** Contains this block classname. */
    protected String _className;

    /**
     * Stays false when the attribute is missing.
     */
    private boolean _startsWithNewLine = false;

    /**
     * Builds an instance of this class with the fields information contained in the specified root element.
     *
     * @param root Element containing the fields information.
     * @param className Classname to apply to this class.
     * @throws org.jdom.DataConversionException If the startsWithNewLine attribute is not a boolean.
     */
    public Block(Element root, String className) throws DataConversionException {
        _className = className;
        // parseFields can be overridden and runs inside this constructor, before any subclass
        // fields are assigned.
        _fields = parseFields(root);
        // Must follow parseFields, because the length is summed over _fields.
        _fieldsLength = calculateFieldsLength();
        // getBooleanValue throws DataConversionException for values that are not a boolean.
        if (root.getAttribute("startsWithNewLine") != null)
            _startsWithNewLine = root.getAttribute("startsWithNewLine").getBooleanValue();
    }

    /** @return This Class class name.  */
    public String getClassName() {
        return _className;
    }

    /** @return Total length of all fields combined in this Block, excluding fields with varying lengths.   */
    protected int calculateFieldsLength() {
        // Each variable-length field would add Field.MAX_LENGTH, so they are left out. Lengths 9,
        // 3 and "*" give 12.
        int length = 0;
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();
            if (!field.getHasVarLength()) {
                length += field.getLength();
            }
        }
        return length;
    }

    /**
     * Parses the fields of this block, by fetching information from the specified root element.
     * @param root Element containing this block fields information.
     * @return Collection of <code>Field</code>s.
     * @throws org.jdom.DataConversionException If elements could not be converted to their correspondent field data type.
     */
    protected Collection parseFields(Element root) throws DataConversionException {
        Collection result = new ArrayList();

        // Only direct children named field are read, in document order.
        Collection xmlFields = root.getChildren("field");
        Iterator iterator = xmlFields.iterator();
        while (iterator.hasNext()) {
            Element xmlField = (Element) iterator.next();
            result.add(new Field(xmlField));
        }
        return result;
    }

    /** @return List of this block field names, separated by comma.  */
    public String getFieldsList() {
        // Builds a parameter list. Constant fields are left out, date fields get DateTime and all
        // others get String, e.g. "String a, DateTime b".
        StringBuffer result = new StringBuffer();
        Util util = new Util();

        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();
            if (field.getConstantValue() == null) {
                if (field.isDate()) {
                    result.append("DateTime ");
                }
                else {
                    result.append("String ");
                }
                result.append(util.firstToLow(field.getName())).append(", ");
            }
        }
        String resultStr = result.toString();
        if (!resultStr.equals("")) {    // just in case there are no fields in this block...
            // Drops the trailing ", " after the last entry.
            resultStr = resultStr.substring(0, resultStr.length()-2);
        }
        return resultStr;
    }


    /**
     * @return All fields that EXISTs in this block.
     */
    public Collection getFields() {
        return _fields;
    }


    /**
     * @return Total length of all fields combined, excluding the fields with varying lengths.
     */
    public int getFieldsLength() {
        return _fieldsLength;
    }

    public boolean getStartsWithNewLine() {
        return _startsWithNewLine;
    }


}
