package pt.opensoft.msgGen;

import org.jdom.Element;

/**
 * Class representing one field described in the specification.
 */
public class Field {

    /**
     * Length given to fields declared with a variable length ("*").
     */
    public static final int MAX_LENGTH = 8 * 1024; // maximum 8 kB

    /**
     * The field name as described in the specification.
     */
    protected String _name;

    /**
     * The field description as described in the specification.
     */
    private String _description;

    /**
     * The date format for fields of type date as described in the specification.
     */
    private String _format;

    /** The constant value of the field, if any.
     */
    private String _constantValue;

    /**
     * Validator for this field.
     */
    private Validator _validator;

    /** The field type as described in the specification. */
    private char _type;

    /** The field length as described in the specification. */
    private int _length;

    /**
     * The field precision as described in the specification.
     */
    private int _precision;

    /**
     * The field varying length property as described in the specification.
     * The TRUE value means that the FIELD's associated length is "*".
     */
    private boolean _hasVarLength = false;

    /** The field optional value as described in the specification.
     */

    private boolean _isOptional = false;
    
    /**
     * The field trim value as described in the specification.
     */
    private boolean _trim = false;

    /**
     * The field explicitSignal property: whether a numeric value carries an explicit signal.
     */
    private boolean _explicitSignal = false;

    /**
     * Builds an instance of this class with the fields information contained in the specified root element.
     *
     * @param root Element containing the fields information.
     */
    public Field(Element root) {
        // All attributes except type and length are optional and may leave null values.
        _name = root.getAttributeValue("name");
        _description = root.getAttributeValue("description");
        _format = root.getAttributeValue("format");
        _constantValue = root.getAttributeValue("constant");
        // The validator receives this before type, length and the flags are set, so it sees their
        // zero or false defaults.
        _validator = Validator.getValidator(root, this);

        // type is required. Only its first character counts, so "Numeric" reads as N, and an empty
        // value throws.
        _type = root.getAttributeValue("type").charAt(0);

        String lengthStr = root.getAttributeValue("length");
        // length is required. "*" marks variable length and stores MAX_LENGTH (8192). Anything
        // else must parse as an int.
        if (lengthStr.equals("*")) {
            _hasVarLength = true;
            _length = MAX_LENGTH;
        }
        else {
            _length = Integer.parseInt(lengthStr);
        }

        String precision = root.getAttributeValue("precision");
        if (precision != null) {
            // Stays 0 without a precision attribute.
            _precision = Integer.parseInt(precision);
        }

        String optional = root.getAttributeValue("optional");
        if (optional != null) {
            // Only the exact text "true" makes the field optional.
            _isOptional = optional.equals("true");
        }

        String trim = root.getAttributeValue("trim");
        if (trim != null) {
            // Unlike the other flags, trim is switched on by "yes", not "true".
            _trim = trim.equals("yes");
        }

        String explicitSignal = root.getAttributeValue("explicitSignal");
        if (explicitSignal != null) {
            _explicitSignal = explicitSignal.equals("true");
        }
    }
    
    /**
     * @return This field name.
     */
    public String getName() {
        return _name;
    }

    /**
     * @return This field description.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * @return This field type.
     */
    public char getType() {
        return _type;
    }

    /**
     * @return The length of this field.
     */
    public int getLength() {
        return _length;
    }

    /**
     * @return This field decimal precision, 0 if not available.
     */
    public int getPrecision() {
        return _precision;
    }

    /** @return <code>true</code> if this field is numeric; <code>false</code> otherwise. */
    public boolean isNumeric() {
        return _type == 'N';
    }

    /** @return <code>true</code> if this field is float; <code>false</code> otherwise. */
    public boolean isFloat() {
        return _type == 'F';
    }

    /** @return <code>true</code> if this field is date; <code>false</code> otherwise. */
    public boolean isDate() {
        return _type == 'D';
    }

    /** @return <code>true</code> if this field is string; <code>false</code> otherwise. */
    public boolean isString() {
        return _type == 'C';
    }


    public String getConstantValue() {
        return _constantValue;
    }

    public String getFormat() {
        return _format;
    }


    /** @return <code>true</code> if this field is explicit signal; <code>false</code> otherwise. */
    public boolean hasExplicitSignal() {
        return _explicitSignal;
    }

    /** @see Field#hasExplicitSignal().  */
    public boolean getExplicitSignal() {
        return _explicitSignal;
    }


    /**
     * @return This field validator, or <code>null</code> if there is no validator defined.
     */
    public Validator getValidator() {
        return _validator;
    }

    /**
     * @return <code>true</code> if this field has a varying length.
     */
    public boolean getHasVarLength() {
        return _hasVarLength;
    }

    /** @return <code>true</code> if this field is optional; <code>false</code> otherwise. */
    public boolean getOptional() {
        return _isOptional;
    }

    /** @return <code>true</code> if this field is trim; <code>false</code> otherwise. */
    public boolean getTrim() {
        return _trim;
    }
}
