package pt.prirotia.taxClient.common.data;

import java.util.List;

/**
 * Something that validation errors can be attached to: a form or one of its tables. The GUI walks
 * the children to list every error of a form.
 */
public interface ErrorInfo {

    public void addError(DeclError error);

    public boolean hasErrors();

    /**
     * The DeclErrors added so far, or null before the first addError.
     */
    public List getErrors();

    public void resetErrors();

    /**
     * The nested ErrorInfo objects, or null when there are none.
     */
    public List getChildren();
}
