package pt.opensoft.http;

import java.io.Serializable;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Class that observes HttpSessions.
 * It is a HttpSessionListener, a HttpSessionAttributeListener and a HttpSessionActivationListener.
 * A HttpSession must have an attribute of name "LOGGED_IN" with value = "true" to be considered logged in.
 * When a HttpSession is created, serialized or deserialized, this is observed to keep track of the number of active
 * and logged in users.
 */
public class HttpSessionsObserver implements HttpSessionListener, HttpSessionAttributeListener, HttpSessionActivationListener, Serializable {
    /**
     * Attribute whose value, compared case-insensitively with "true", marks a session as logged
     * in.
     */
    public final static String LOGGED_IN = "LOGGED_IN";
    /**
     * Name under which the observer binds itself to each new session. Removing this attribute
     * decrements the total.
     */
    public final static String SESSION_ACTIVATION_LISTENER = "sessionactivationlistener";

    /**
     * Static counters shared by every observer instance.
     */
    protected static int loggedIn = 0;
    protected static int total = 0;

    synchronized public static int countLoggedIn() {
        return loggedIn;
    }

    synchronized public static int countTotal() {
        return total;
    }

    private boolean isLoggedIn(HttpSessionEvent event) {
        Object obj = event.getSession().getAttribute(LOGGED_IN);
        if (obj == null) {
            return false;
        }
        return obj.toString().equalsIgnoreCase("true");
    }

    ////// HTTPSESSIONLISTENER //////
    synchronized public void sessionCreated(HttpSessionEvent event) {
        // Binding the observer as a session attribute makes the container notify it when this
        // session is passivated or activated.
        event.getSession().setAttribute(SESSION_ACTIVATION_LISTENER, this);
        total++;
    }

    synchronized public void sessionDestroyed(HttpSessionEvent event) {
        // the total drops when the container removes SESSION_ACTIVATION_LISTENER (attributeRemoved)
    }

    ////// HTTPSESSIONACTIVATIONLISTENER //////


    synchronized public void sessionDidActivate(HttpSessionEvent event) {
        // Activation and passivation move both counters as sessions leave and re-enter memory.
        total++;
        if (isLoggedIn(event)) {
            loggedIn++;
        }
    }

    synchronized public void sessionWillPassivate(HttpSessionEvent event) {
        total--;
        if (isLoggedIn(event)) {
            loggedIn--;
        }
    }

    ////// HTTPSESSIONATTIBUTELISTENER //////

    synchronized public void attributeAdded(HttpSessionBindingEvent event) {
        // Only a LOGGED_IN value equal to "true", ignoring case, counts as a login.
        if (LOGGED_IN.equals(event.getName())) {
            Object obj = event.getValue();
            if (obj != null && obj.toString().equalsIgnoreCase("true"))
            {
                loggedIn++;
            }
        }
    }

    synchronized public void attributeRemoved(HttpSessionBindingEvent event) {
        if (SESSION_ACTIVATION_LISTENER.equals(event.getName())) {
            total--;
        }

        if (LOGGED_IN.equals(event.getName()) && isTrue(event.getValue())) {
            loggedIn--;
        }
    }

    synchronized public void attributeReplaced(HttpSessionBindingEvent event) {
        // getValue() is the old value; the new one is already in the session
        if (LOGGED_IN.equals(event.getName())) {
            boolean was = isTrue(event.getValue());
            boolean is = isTrue(event.getSession().getAttribute(LOGGED_IN));
            if (!was && is)
            {
                loggedIn++;
            } else if (was && !is) {
                loggedIn--;
            }
        }
    }

    private static boolean isTrue(Object obj) {
        return obj != null && obj.toString().equalsIgnoreCase("true");
    }
}
