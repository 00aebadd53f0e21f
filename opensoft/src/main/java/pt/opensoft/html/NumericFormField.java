/*
 * Form field that adds a numeric test to the inherited validation and asks the parent's JavaScript
 * generator for the "num" check. The parent's error wins. A blank value on an optional field
 * passes. Otherwise a non-numeric value yields an InvalidRequest naming the field.
 */
package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.util.StringUtil;

public class NumericFormField extends FormField {

    public NumericFormField(String name, String designation, int maxLength) {
        super(name, designation, maxLength);
    }

    public NumericFormField(String name, String designation, int minLength, int maxLength) {
        super(name, designation, minLength, maxLength);
    }

    public NumericFormField(String name, String designation, int maxLength, boolean mandatory) {
        super(name, designation, maxLength, mandatory);
    }

    public NumericFormField(String name, String designation, int minLength, int maxLength, boolean mandatory) {
        super(name, designation, minLength, maxLength, mandatory);
    }

    /** No error is signaled with null return */
    public InvalidRequest validateRequest(Request request) {
        InvalidRequest invalidRequest = super.validateRequest(request);
        // The value is read even when the parent already failed, but it is used only when the
        // parent returned null.
        String value = request.getString(name);
        if (invalidRequest == null) {
            // Blank means null or whitespace only, so "  " on an optional field returns null
            // without the numeric test.
            if ((value == null || value.trim().equals("")) && optional) {
                return null;
            }
            if (!StringUtil.isNumeric(value))
                return new InvalidRequest(name, designation + " dever\u00e1 ser num\u00e9rico");
        }

        return invalidRequest;
    }

    public String getJSValidationCode(String formName) {
        return super.getJSValidationCode(formName, "num");
    }

}
