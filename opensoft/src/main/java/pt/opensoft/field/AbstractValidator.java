/*
 * Base for validators that are also their own error handlers. Every ErrorHandler method forwards
 * to the handler field, which defaults to a new ListErrorHandler unless one is passed in.
 * Subclasses implement validate and report problems through error, so the errors collect in
 * whatever handler is currently set.
 */
package pt.opensoft.field;

import java.util.Vector;

import pt.opensoft.util.NamedObject;

public abstract class AbstractValidator extends NamedObject implements Validator, ErrorHandler
{
    /**
     * the error handler to which we report the errors
     */
    protected ErrorHandler handler;

    /**
     * constructs a new validator
     */
    protected AbstractValidator(String name)
    {
        this(name, new ListErrorHandler());
    }

    /**
     * constructs a new validator
     */
    protected AbstractValidator(String name, ErrorHandler handler)
    {
        super(name, true);
        setErrorHandler(handler);
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#setErrorHandler(pt.opensoft.field.ErrorHandler)
     */
    public void setErrorHandler(ErrorHandler handler)
    {
        // Replacing the handler leaves errors already recorded in the old one behind; with a null
        // handler the forwarding methods throw NullPointerException.
        this.handler = handler;
    }

    /**
     * @see pt.opensoft.field.Validator#validate(Object)
     */
    public abstract Vector validate(Object obj);

    /**
     * @see pt.opensoft.field.ErrorHandler#clear()
     */
    public void clear()
    {
        handler.clear();
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#getError(int)
     */
    public Object getError(int number)
    {
        return handler.getError(number);
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#getErrors()
     */
    public Vector getErrors()
    {
        return handler.getErrors();
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#hasErrors()
     */
    public boolean hasErrors()
    {
        Vector errors = handler.getErrors();
        // A null error list counts as no errors, the same as an empty one.
        return !((errors == null) || (errors.isEmpty()));
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#getMaxErrrors()
     */
    public int getMaxErrrors()
    {
        return handler.getMaxErrrors();
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#getMaxErrrors()
     */
    public void getMaxErrors()
    {
        handler.getMaxErrrors();
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#setMaxErrors(int)
     */
    public void setMaxErrors(int maxErrors)
    {
        handler.setMaxErrors(maxErrors);
    }

    /**
     * @see pt.opensoft.field.ErrorHandler#error(java.lang.Object)
     */
    public void error(Object error)
    {
        // Forwarded unchanged; whether a limit set through setMaxErrors is enforced depends on the
        // handler.
        handler.error(error);
    }

}
