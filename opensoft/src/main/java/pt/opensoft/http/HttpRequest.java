/*
 * Wraps a servlet request so callers can use it as the framework's generic Request. Named values
 * are looked up first in the inherited value store and then in the request parameters, and blank
 * results count as absent. getValues and getSelectedValues turn one parameter into lists, and the
 * session wrapper is cached until it becomes invalid. Most other methods pass straight through to
 * the wrapped HttpServletRequest, and getFileUpload parses a multipart body when isUploadRequest
 * reports one.
 */
package pt.opensoft.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadException;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Session;
import pt.opensoft.util.ListUtil;

/**
 * This class encapsulates a servlet request.
 */
public class HttpRequest extends Request {
    /**
     * The container request every pass-through method reads; it is set once in the constructor and
     * is not checked for null.
     */
    protected HttpServletRequest request = null;
    /**
     * Cached session wrapper, reused by both getSession overloads while isValid() holds and
     * replaced by a fresh wrapper once it does not.
     */
    protected HttpSession session = null;

    public HttpRequest(HttpServletRequest _request) {
        super();
        this.request = _request;
    }

    /**
     * True if the key is among the inherited getValues() list; otherwise the inherited store is
     * asked, so a match in either place is enough.
     */
    @Override
    public boolean containsValue(Object key) {
        List list = getValues();
        if (list != null) {
            if (list.contains(key)) {
                return true;
            }
        }

        return (super.containsValue(key));
    }

    /**
     * Only the request parameters are checked before falling back to the inherited store, so a
     * value set with setValue is found by the super call.
     */
    public boolean containsName(String key) {
        Object obj = getParameter(key);
        if (obj != null) {
            return true;
        }

        return (super.containsName(key));
    }

    /**
     * Delegates with "on", the value a browser submits for a checked box that has no value
     * attribute; an unchecked box sends nothing, giving false here.
     */
    public boolean getCheckBoxValue(String name) {
        return getBooleanValue(name, false, "on");
    }

    public boolean getCheckBoxValue(String name, boolean _default) {
        return getBooleanValue(name, _default, "on");
    }

    /**
     * Parameter names come first; when no local values store exists yet, only those names are
     * returned, otherwise the union with the stored keys.
     */
    public List getNames() {
        List paramNames = ListUtil.toList(this.request.getParameterNames());

        if (this.values == null) {
            return paramNames;
        }
        return ListUtil.union(paramNames, this.values.keys());
    }

    /**
     * Without an argument the container's getSession() creates a session when none exists, so a
     * new wrapper always wraps a real session.
     */
    public Session getSession() {

        if (this.session != null && this.session.isValid()) {
            return this.session;
        }

        this.session = new HttpSession(this.request.getSession());
        return this.session;
    }

    /**
     * With create false the container may return null, and that result is still wrapped and
     * cached.
     */
    public Session getSession(boolean create) {
        if (this.session != null && this.session.isValid()) {
            return this.session;
        }

        this.session = new HttpSession(this.request.getSession(create));
        return this.session;
    }

    /**
     * Returns the value associated with the given name
     *
     * @param   name  The name of the value required.
     *
     * @return the object that has the name passed as parameter, or null if it is missing or blank
     */
    public Object getValue(String name) {
        // A locally set value wins over a request parameter of the same name; whitespace-only text
        // from either source is reported as null.
        Object ret = super.getValue(name);

        if (ret == null) {
            ret = this.request.getParameter(name);
        }

        if (ret == null) {
            return null;
        }

        if (ret.toString().trim().equals("")) {
            return null;
        }

        return ret;
    }

    public List getValues(String name) {
        return getValues(name, null);
    }

    /**
     * Parses a value of the form "a;b+c;d" into a list of lists: "+" separates groups and ";"
     * separates entries. The value must be a String, because it is cast. A leading ";" or two ";"
     * in a row add an empty entry, and a trailing one adds nothing. For example, "1;2+;3" gives
     * [[1,2],["",3]], and "1;;2" gives [[1,"",2]]. A missing or blank value returns the default.
     */
    public List getValues(String name, List _default) {
        Object obj = getValue(name);

        if (obj == null) {
            return _default;
        }

        List dozens = new ArrayList();

        StringTokenizer st1 = new StringTokenizer((String) obj, "+");

        while (st1.hasMoreTokens()) {
            String dozenLine = st1.nextToken();
            // The delimiters are returned as tokens so that empty slots between them can be
            // detected through lastToken.
            StringTokenizer st2 = new StringTokenizer(dozenLine, ";", true);

            List dozen = new ArrayList();
            String lastToken = null;

            while (st2.hasMoreTokens()) {
                String numberLine = st2.nextToken();
                if (numberLine.equals(";")) {
                    // A ";" at the start of a group or directly after another ";" marks an empty
                    // entry; after a real token it only ends that token.
                    if (lastToken == null || lastToken.equals(";")) {
                        dozen.add("");
                        lastToken = numberLine;
                        continue;
                    }
                    lastToken = numberLine;
                    continue;
                }

                dozen.add(numberLine);
                lastToken = numberLine;
            }
            dozens.add(dozen);
        }

        return dozens;
    }


    /**
     * Sets a name and associates it with a value
     *
     * @param   name  The key to be used in the value association
     * @param   value The value to be associated with the given name
     */
    public Object setValue(String name, Object value) {
        return super.setValue(name, value);
    }

    ////// HttpServletRequest methods //////
    public String getAuthType() {
        return this.request.getAuthType();
    }

    public Object getAttribute(String name) {
        return this.request.getAttribute(name);
    }

    public String getContextPath() {
        return this.request.getContextPath();
    }

    public Enumeration getAttributeNames() {
        return this.request.getAttributeNames();
    }

    public javax.servlet.http.Cookie[] getCookies() {
        return this.request.getCookies();
    }

    /**
     * Linear search that returns the first cookie whose name matches exactly; null when the
     * request carries no cookies or none matches.
     */
    public javax.servlet.http.Cookie getCookie(String cookieName) {
        javax.servlet.http.Cookie[] cookies = this.request.getCookies();
        if (cookies == null) {
            return null;
        }

        for (int i = 0; i < cookies.length; i++) {
            javax.servlet.http.Cookie cookie = cookies[i];
            if (cookie.getName().equals(cookieName)) {
                return cookie;
            }
        }

        return null;
    }

    public boolean containsCookie(String cookieName) {
        javax.servlet.http.Cookie cookie = getCookie(cookieName);
        return (cookie != null);
    }

    public String getCharacterEncoding() {
        return this.request.getCharacterEncoding();
    }

    public long getDateHeader(String name) {
        return this.request.getDateHeader(name);
    }

    public int getContentLength() {
        return this.request.getContentLength();
    }

    public String getHeader(String name) {
        return this.request.getHeader(name);
    }

    public String getContentType() {
        return this.request.getContentType();
    }

    public Enumeration getHeaderNames() {
        return this.request.getHeaderNames();
    }

    public ServletInputStream getInputStream() throws IOException {
        return this.request.getInputStream();
    }

    public Enumeration getHeaders(String name) {
        return this.request.getHeaders(name);
    }

    public Locale getLocale() {
        return this.request.getLocale();
    }

    public int getIntHeader(String name) {
        return this.request.getIntHeader(name);
    }

    public Enumeration getLocales() {
        return this.request.getLocales();
    }

    public String getMethod() {
        return this.request.getMethod();
    }

    public String getParameter(String name) {
        return this.request.getParameter(name);
    }

    public String getPathInfo() {
        return this.request.getPathInfo();
    }

    public Enumeration getParameterNames() {
        return this.request.getParameterNames();
    }

    public String getPathTranslated() {
        return this.request.getPathTranslated();
    }

    public String[] getParameterValues(String name) {
        return this.request.getParameterValues(name);
    }

    public List getSelectedValues(String name) {
        return getSelectedValues(name, null);
    }

    /**
     * Reads the raw multi-valued parameter, so blank values are kept, unlike getValue; the default
     * is returned only when the parameter is absent.
     */
    public List getSelectedValues(String name, List _default) {
        Object res = this.request.getParameterValues(name);

        if (res == null) {
            return _default;
        } else {
            return ListUtil.toList(this.request.getParameterValues(name));
        }
    }

    public String getQueryString() {
        return this.request.getQueryString();
    }

    public String getProtocol() {
        return this.request.getProtocol();
    }

    public String getRemoteUser() {
        return this.request.getRemoteUser();
    }

    public BufferedReader getReader() throws IOException {
        return this.request.getReader();
    }

    public String getRequestURI() {
        return this.request.getRequestURI();
    }

    public StringBuffer getRequestURL() {
        return this.request.getRequestURL();
    }

    public String getRequestedSessionId() {
        return this.request.getRequestedSessionId();
    }

    public String getRemoteAddr() {
        return this.request.getRemoteAddr();
    }

    public String getServletPath() {
        return this.request.getServletPath();
    }

    public String getRemoteHost() {
        return this.request.getRemoteHost();
    }

    public RequestDispatcher getRequestDispatcher(String name) {
        return this.request.getRequestDispatcher(name);
    }

    public Principal getUserPrincipal() {
        return this.request.getUserPrincipal();
    }

    public String getScheme() {
        return this.request.getScheme();
    }

    public boolean isRequestedSessionIdFromCookie() {
        return this.request.isRequestedSessionIdFromCookie();
    }

    public String getServerName() {
        return this.request.getServerName();
    }

    public boolean isRequestedSessionIdFromURL() {
        return this.request.isRequestedSessionIdFromURL();
    }

    public int getServerPort() {
        return this.request.getServerPort();
    }

    public boolean isSecure() {
        return this.request.isSecure();
    }

    public boolean isRequestedSessionIdValid() {
        return this.request.isRequestedSessionIdValid();
    }

    public void removeAttribute(String name) {
        this.request.removeAttribute(name);
    }

    public boolean isUserInRole(String role) {
        return this.request.isUserInRole(role);
    }

    public void setAttribute(String name, Object value) {
        this.request.setAttribute(name, value);
    }

    /**
     * Casts the result of getSession(), which always stores a pt.opensoft.http.HttpSession, so the
     * cast holds.
     */
    public pt.opensoft.http.HttpSession getHttpSession() {
        return (pt.opensoft.http.HttpSession) this.getSession();
    }

    public boolean isUploadRequest() {
        return FileUpload.isUploadRequest(this.request);
    }

    /**
     * Reads the requested form and returns a FileUpload object, or null if this is not an upload request.
     * Doesn't close the objects
     */
    public FileUpload getFileUpload(Logger log, String tempDir, int maxUploadSize, int maxMemorySize) throws FileUploadException {
        if (isUploadRequest()) {
            FileUpload fu = new FileUpload(log, maxUploadSize, maxMemorySize, new File(tempDir));
            fu.uploadWithException(this.request);
            return (fu);
        } else {
            log.error("HTTPSERVLETREQUEST IS NOT AN UPLOAD REQUEST!");
            return (null);
        }
    }
}
