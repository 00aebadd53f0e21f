/*
 * Session observer whose activation and passivation callbacks are empty, so these events cause no
 * action here.
 */
package pt.opensoft.http;

import javax.servlet.http.HttpSessionEvent;

public class WeblogicHttpSessionsObserver extends HttpSessionsObserver {

    public void sessionDidActivate(HttpSessionEvent httpSessionEvent) {
    }

    public void sessionWillPassivate(HttpSessionEvent httpSessionEvent) {
    }

}
