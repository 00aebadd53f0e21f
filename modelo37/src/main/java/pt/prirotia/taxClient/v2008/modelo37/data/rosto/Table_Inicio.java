/*
 * Holds errors but no values. The errors list is created lazily on the first addError. resetErrors
 * empties the list but keeps it, so hasErrors is false both before any error and after a reset.
 */
package pt.prirotia.taxClient.v2008.modelo37.data.rosto;

import java.util.ArrayList;
import java.util.List;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.common.data.ErrorInfo;

/**
 * The start panel's table: it holds no values, only the errors attached to it.
 */
public class Table_Inicio implements ErrorInfo {

    private List errors;

    public void addError(DeclError error) {
        if (errors == null)
            errors = new ArrayList();
        errors.add(error);
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List getErrors() {
        return errors;
    }

    public void resetErrors() {
        if (errors != null)
            errors.clear();
    }

    public List getChildren() {
        return null;
    }

    /**
     * Constant because there is no value to hash, and the attached errors never affect it.
     */
    public int hashCode() {
        return 0;
    }
}
