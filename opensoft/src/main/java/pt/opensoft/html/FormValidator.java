/*
 * Holds an ordered list of form fields and works on all of them together. getFields and
 * getJSValidationCode visit every field in the order they were added. validateRequest stops at the
 * first field that reports an error, so only that error is returned.
 */
package pt.opensoft.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

public class FormValidator {
    /**
     * Raw list: every method here casts its elements to FormField, so only FormField instances may
     * be stored in it.
     */
    protected List _fields;

    public FormValidator() {
        _fields = new ArrayList();
    }

    public void addField(FormField field) {
        _fields.add(field);
    }

    public List getFields() {
        Iterator fields = _fields.iterator();
        List fieldNames = new ArrayList();
        while (fields.hasNext()) {
            FormField field = (FormField)fields.next();
            fieldNames.add(field.name);
        }

        return fieldNames;
    }

    /* No error is signaled with null return */
    public InvalidRequest validateRequest(Request request) {
        Iterator fields = _fields.iterator();
        FormField field;
        InvalidRequest err = null;
        // The loop ends as soon as a field returns a non-null error, and later fields are then not
        // checked. An empty list returns null.
        while (fields.hasNext() && err == null) {
            field = (FormField)fields.next();
            err = field.validateRequest(request);
        }

        return err;
    }

    public String getJSValidationCode(String formName) {
        Iterator fields = _fields.iterator();
        StringBuffer jsCode = new StringBuffer();
        while (fields.hasNext()) {
            FormField field = (FormField)fields.next();
            jsCode.append(field.getJSValidationCode(formName));
            jsCode.append("\n");
        }

        return jsCode.toString();
    }
}
