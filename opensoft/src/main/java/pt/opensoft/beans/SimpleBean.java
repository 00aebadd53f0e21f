package pt.opensoft.beans;

/**
 * Simple bean class that does not need to log into the system
 */
public class SimpleBean extends GenericBean {

    /**
     * @see pt.opensoft.beans.GenericBean#init()
     */
    protected String init() throws Exception {
        // Nothing to set up, so the initialize result is null.
        return null;
    }

    /**
     * @param app
     * @param trx
     * @return false
     * @see pt.opensoft.beans.GenericBean#needsLogin(java.lang.String, java.lang.String)
     */
    public boolean needsLogin(String app, String trx) {
        // Opts out of the login requirement that GenericBean imposes.
        return false;
    }
}
