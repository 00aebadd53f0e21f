package pt.opensoft.beans;

/**
 * Interface that all OpenSoft beans must implement.
 */
public interface IBean {

    /**
     * Tells whether the bean requires a logged-in user for this application and transaction.
     */
    boolean needsLogin(String application, String transaction);
}
