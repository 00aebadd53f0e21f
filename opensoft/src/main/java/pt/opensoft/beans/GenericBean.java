/*
 * Base class for JSF beans that sets up per-bean logging and runs one-time initialization. The
 * constructor builds a logger wrapper tagged with the bean's class-derived name and, when logUser
 * is true and a FacesContext exists, with the user id resolved from "sessionUserBean".
 * initialize() calls the subclass init() until it succeeds once; resetInitialization() clears that
 * flag and forceInitialization() does both steps in order. caller stores a navigation outcome that
 * goBack() returns.
 */
package pt.opensoft.beans;

import java.io.Serializable;

import javax.faces.context.FacesContext;

import pt.opensoft.http.SessionUser;
import pt.opensoft.logging.Logger;
import pt.opensoft.trx.FacesErrorHandler;
import pt.opensoft.trx.JSFTransaction;
import pt.opensoft.util.ClassUtil;

public abstract class GenericBean implements Serializable, IBean {

    private static final long serialVersionUID = -1255722930526773897L;

    protected boolean initialized = false;
    protected FacesErrorHandler errorHandler;

    private String caller;

    protected Logger logger = null;

    protected SessionUser sessionUser;

    public GenericBean() {
        this(true);
    }

    public GenericBean(boolean logUser) {
        logger = Logger.getDefault().getWrapper();
        // getName() uses getClass(), so even when called from this constructor it names the
        // concrete subclass.
        logger.push(getName());

        errorHandler = JSFTransaction.getDefaultErrorHandler();

        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (logUser && facesContext != null) {
            sessionUser = (SessionUser) FacesContext.getCurrentInstance()
                    .getApplication().getVariableResolver().resolveVariable(
                            FacesContext.getCurrentInstance(),
                            "sessionUserBean");

            // Only a present, non-empty session user adds its id to the log context; otherwise the
            // logger carries only the bean name.
            if (sessionUser != null && !sessionUser.isEmpty()) {
                logger.push(sessionUser.getUserid());
            }
        }
    }

    public final String getName() {
        return ClassUtil.getClassName(this.getClass().getName());
    }

    public String getBeanName() {
        return ClassUtil.getVariableFormatClassName(getName());
    }

    public final String initialize() {
        String result = null;
        if (!initialized) {
            logger.finest("Initializing bean");
            try {
                result = init(); // Initialize bean in the concrete classes
                // The flag is set only after init() returns normally, so a failed init() is
                // attempted again on the next initialize() call.
                initialized = true;
            } catch (Exception e) {
                logger.error("Failed bean initialization: ", e);
                // With a handler, its message becomes the returned outcome and initialized stays
                // false; without one, the exception is wrapped and rethrown.
                if (errorHandler != null) //if there is a handler
                    return errorHandler.getErrorMsg(getName(), e);
                else
                    throw new RuntimeException(e);
            }
        } else {
            logger.finest("Skipping initialization, previously initialized.");
        }

        return result;
    }

    protected abstract String init() throws Exception;

    /**
     * By default, all beans need a login. Subclasses can override this method
     * and have it return false if the bean can operate without a login.
     *
     * @return true
     */
    public boolean needsLogin(String application, String transaction) {
        return true;
    }

    public final void resetInitialization() {
        initialized = false;
    }

    public final String forceInitialization() {
        resetInitialization();
        return initialize();
    }

    public final String getCaller() {
        return caller;
    }

    public final void setCaller(String aCaller) {
        caller = aCaller;
    }

    /**
     * Returns the stored caller even when null, after logging a warning.
     */
    public final String goBack() {
        if (getCaller() == null) {
            logger.warning("goBack: Caller is null!");
        }
        return getCaller();
    }

    public FacesErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(FacesErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

}
