package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class representing one complex field described in the specification.
 * Besides the simple field attributes it holds a class name, column names, a loop marker
 * (begin, end or single), a condition, a structure manager and the protected and sequential flags.
 */
public class ComplexField extends Field {

    /**
     * The class attribute of this field, if any.
     */
    private String _class;

    /**
     * The column names attribute of this field, if any.
     */
    private String _columnNames;

    /**
     * Loop marker of this field: begin, end or single.
     */
    private String _loop;

    /**
     * Condition attribute of this field, if any.
     */
    private String _condition;

    /** Structure manager from this field, if any.  */
    private StructureManager _structureManager;

    /** Indicates if this field should use a Structure or not.*/
    private boolean _hasStructure = false;

    /** Indicates if this field is protected or not. */
    private boolean _protected = false;

    /** Indicates if this field is sequential or not.  */
    private boolean _sequential = false;


    /**
     * Builds an instance of this class with the fields information contained in the specified root element.
     *
     * @param root Element containing the fields information.
     * @throws org.jdom.DataConversionException If elements could not be converted to their correspondent field data type.
     */
    public ComplexField(Element root) throws DataConversionException {
        // Field's constructor runs first, so name, type, length and validator are set before the
        // attributes below.
        super(root);
        
        String className = root.getAttributeValue("class");
        if (className != null) {
            _class = (className);
        }
        
        _columnNames = root.getAttributeValue("columnNames");
        
        String loop = root.getAttributeValue("loop");
        if (loop != null) {
            _loop = (loop);
        }
        
        String condition = root.getAttributeValue("condition");
        if (condition != null) {
            _condition = (condition);
        }

        // Receives this before _hasStructure, _protected and _sequential are read, so at that
        // point they still read false.
        _structureManager = StructureManager.getStructureManager(root, this);
        
        String hasStructure = root.getAttributeValue("hasStructure");
        if (hasStructure != null) {
            // Only the exact text "true" turns a flag on. "TRUE" or "yes" leave it false.
            _hasStructure = hasStructure.equals("true");
        }

        String _protected = root.getAttributeValue("protected");
        if (_protected != null) {
            this._protected = _protected.equals("true");
        }

        String _sequential = root.getAttributeValue("sequential");
        if (_sequential != null) {
            this._sequential = _sequential.equals("true");
        }
    }


    /**
     * @return boolean if field is protected or not
     */
    public boolean isProtected() {
        return _protected;
    }

    /**
     * @return boolean if field is sequential or not
     */
    public boolean isSequential() {
        return _sequential;
    }

    /**
     * @return Field condition.
     */
    public String getCondition() {
        return _condition;
    }


    /**
     * @return boolean if this Field is a filler or not.
     */
    public boolean isFiller() {
        // Exact, case-sensitive match. A field without a name throws here.
        return _name.toString().equals("filler");
    }

    /**
     * @return Field condition length.
     */
    public int getConditionLength() {
        // Requires a condition. Without one, this throws NullPointerException.
        return _condition.length();
    }
    
    /**
     * @return <code>true</code> if this loop objects starts a cycle; <code>false</code> otherwise.
     */
    public boolean isLoopBegin() {
        // A missing loop attribute means none of begin, end or single.
        if (getLoop() != null) {
            return getLoop().toString().equals("begin");
        }
        return false;
    }



    /**
     * @return <code>true</code> if this loop objects ends the current cycle; <code>false</code> otherwise.
     */
    public boolean isLoopEnd() {
        if (getLoop() != null) {
            return getLoop().toString().equals("end");
        }
        return false;
    }


    /**
     * @return <code>true</code> if the loop marker is single; <code>false</code> otherwise.
     */
    public boolean isLoopSingle() {
        if (getLoop() != null) {
            return getLoop().toString().equals("single");
        }
        return false;
    }


    /**
     * @return Field loop value.
     */
    public String getLoop() {
        return _loop;
    }
    

    public boolean hasLoop() {
        return (_loop != null);
    }

    /**
     * @return This classe attribute content from this FIELD objects.
     */
    public String getClassName() {
        return _class;
    }


    /**
     * @return if this field has a class attribute.
     */
    public boolean hasClassName() {
        return _class != null;
    }


    /**
     * @return Field columnNames value.
     */
    public String getColumnNames() {
        return _columnNames;
    }


    /**
     * @return <code>true</code> if this ComplexField has column names declared; <code>false</code> otherwise.
     */
    public boolean hasColumnNames() {
        return _columnNames != null;
    }

    /**
     * @return <code>true</code> if this ComplexField should use a Structure; <code>false</code> otherwise.
     */
    public boolean hasStructureManager() {
        return _hasStructure;
    }

    /**
     * @return Java type name used for this field.
     */
    public String getObjectType() {
        if (isDate()) {
            return "DateTime";
        } else if (isNumeric()) {
            // Maps to the smallest wrapper that holds that many digits. 2 digits (max 99) fit
            // Byte, 4 digits (max 9999) fit Short, and 9 digits (max 999999999) fit Integer.
            // Anything longer, including the 8192 of a "*" field, is Long.
            switch (getLength()) {
                case 1:
                case 2:
                    return "Byte";
                case 3:
                case 4:
                    return "Short";
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    return "Integer";
                default:
                    return "Long";
            }
        } else if (isString()) {
            return "String";
        }
        // Float fields and unknown types get no Java type.
        return null;
    }


    /**
     * @return Code of the reader call used to read this field.
     */
    public String getObjectReader() {
        if (isDate()) {
            // The format is quoted as is. Without a format attribute, this emits readDate("null").
            return "readDate(" + "\"" + getFormat() + "\"" + ")";
        } else if (isNumeric()) {
            switch (getLength()) {
                case 1:
                case 2:
                    // Signed readers are chosen only when explicitSignal is "true". The argument
                    // is always the declared length.
                    if (hasExplicitSignal()) {
                        return "readSignedByte(" + getLength() + ")";
                    }
                    return "readByteObject(" + getLength() + ")";
                case 3:
                case 4:
                    if (hasExplicitSignal()) {
                        return "readSignedShort(" + getLength() + ")";
                    }
                    return "readShortObject(" + getLength() + ")";
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    if (hasExplicitSignal()) {
                        return "readSignedInteger(" + getLength() + ")";
                    }
                    return "readIntegerObject(" + getLength() + ")";
                default:
                    if (hasExplicitSignal()) {
                        return "readSignedLong(" + getLength() + ")";
                    }
                    return "readLongObject(" + getLength() + ")";
            }
        } else if (isFiller()) {
            return "readString(" + (getLength() - 2) + ")";
        } else if (isString()) {
            return "readString(" + getLength() + ")";
        }
        // Float fields and unknown types get no reader.
        return null;
    }

    /**
     * @return Constructor prefix for non string fields; empty for strings.
     */
    public String getObject() {
        // Yields e.g. "new Integer" for wrapped types, and an empty prefix for type C.
        if (!isString())
            return "new " + getObjectType();
        else
            return "";

    }


    /**
     * @return StructureManager from this ComplexField; or <code>null</code> if no StructureManager
     *     is available for this ComplexField.
     */
    public StructureManager getStructureManager() {
        return _structureManager;
    }



}
