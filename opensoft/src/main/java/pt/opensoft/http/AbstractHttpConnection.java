/*
 * Holds the request settings that concrete connections read: target URL, parameter list, method,
 * timeout, proxy and the HTTP/1.1 flag. The setters only store values, and no connection is opened
 * here.
 */
package pt.opensoft.http;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the HTTP connections: URL, parameters, method, timeout and proxy.
 */
public abstract class AbstractHttpConnection {

    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 2;

    protected URL _url;
    protected List _parameters = new ArrayList();
    /**
     * POST unless setMethod changes it.
     */
    protected int _method = METHOD_POST;
    /**
     * Milliseconds, 0 = no limit.
     */
    protected int _timeout = 0;
    protected String _proxyName;
    /**
     * 0 = no proxy.
     */
    protected int _proxyPort = 0;
    protected String _proxyUser;
    protected String _proxyPass;
    /**
     * False until setHttp11(true) is called.
     */
    protected boolean _http11;

    protected AbstractHttpConnection(URL url) {
        _url = url;
    }

    public void setMethod(int method) {
        _method = method;
    }

    public void setTimeout(int millis) {
        _timeout = millis;
    }

    public void setProxy(String host, int port) {
        _proxyName = host;
        // By the field's rule, a port of 0 means no proxy, whatever host is given.
        _proxyPort = port;
    }

    public void setHttp11(boolean http11) {
        _http11 = http11;
    }

    protected static String getLocalHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    public String toString() {
        // String.valueOf gives "null" instead of throwing when no URL was given.
        return String.valueOf(_url);
    }
}
