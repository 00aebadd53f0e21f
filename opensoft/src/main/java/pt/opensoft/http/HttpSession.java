package pt.opensoft.http;

import pt.opensoft.msg.Session;

/**
 * Wraps a servlet session (which may be null when none was created) as a message session.
 */
public class HttpSession implements Session {

    protected javax.servlet.http.HttpSession _session;

    public HttpSession(javax.servlet.http.HttpSession session) {
        _session = session;
    }

    /**
     * False when there is no servlet session or it was invalidated.
     */
    public boolean isValid() {
        if (_session == null) {
            return false;
        }
        try {
            _session.getCreationTime();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public Object getValue(String name) {
        if (_session == null) {
            return null;
        }
        return _session.getAttribute(name);
    }

    public Object setValue(String name, Object value) {
        if (_session == null) {
            return null;
        }
        Object old = _session.getAttribute(name);
        _session.setAttribute(name, value);
        return old;
    }

    public Object remove(String name) {
        if (_session == null) {
            return null;
        }
        Object old = _session.getAttribute(name);
        _session.removeAttribute(name);
        return old;
    }
}
