/*
 * Prefixed numeric field: the request parameter and the error label are built by joining the
 * inherited prefix strings with the name and designation. Validation runs the parent check first,
 * lets blank optional values pass, then applies an unsigned or signed numeric test chosen by
 * _signed. clone builds a new instance field by field instead of calling super.clone().
 */
package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.util.StringUtil;

public class NumericPrefixFormField extends PrefixFormField {
    /**
     * Only the constructor taking isSigned sets this flag; the others leave it false, so they use
     * the unsigned StringUtil.isNumeric test.
     */
    private boolean _signed = false;

    public NumericPrefixFormField() {
        super();
    }

    public NumericPrefixFormField(String name, String designation, int maxLength) {
        super(name, designation, maxLength);
    }

    public NumericPrefixFormField(String name, String designation, int minLength, int maxLength) {
        super(name, designation, minLength, maxLength);
    }

    public NumericPrefixFormField(String name, String designation, int maxLength, boolean mandatory, boolean isSigned) {
        super(name, designation, maxLength, mandatory);
        _signed = isSigned;
    }

    public NumericPrefixFormField(String name, String designation, int minLength, int maxLength, boolean mandatory) {
        super(name, designation, minLength, maxLength, mandatory);
    }

    /** No error is signaled with null return */
    public InvalidRequest validateRequest(Request request) {
        InvalidRequest invalidRequest = super.validateRequest(request);
        // The parameter name is prefix plus name: prefix "l1_" and name "qty" read "l1_qty".
        String value = request.getString(_prefixName + name);
        if (invalidRequest == null) {
            if ((value == null || value.trim().equals("")) && optional) {
                return null;
            }
            // Both branches report the same message; only the test differs, isNumeric versus
            // isSignedNumeric.
            if (!_signed && !StringUtil.isNumeric(value)) {
                return new InvalidRequest(_prefixName + name, _prefixDesignation + designation
                        + " dever\u00e1 ser num\u00e9rico");
            } else if (_signed && !StringUtil.isSignedNumeric(value)) {
                return new InvalidRequest(_prefixName + name, _prefixDesignation + designation
                        + " dever\u00e1 ser num\u00e9rico");
            }
        }

        return invalidRequest;
    }

    public String getJSValidationCode(String formName) {
        return super.getJSValidationCode(formName, "num");
    }

    /**
     * The listed own and inherited fields are copied into an instance built by the no-argument
     * constructor. Any other parent state keeps that constructor's defaults.
     */
    public Object clone() throws CloneNotSupportedException {
        NumericPrefixFormField obj = new NumericPrefixFormField();
        obj.designation = designation;
        obj.name = name;
        obj.maxLength = maxLength;
        obj.minLength = minLength;
        obj.optional = optional;
        obj._signed = _signed;
        obj._prefixDesignation = _prefixDesignation;
        obj._prefixName = _prefixName;

        return obj;
    }

}
