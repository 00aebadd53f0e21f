/*
 * Contract for an HTTP client connection: callers configure URL-bound options, proxy, cookies and
 * name/value parameters, then call send, which returns the server's reply as an HttpResponse or
 * fails by timeout or I/O error.
 */
package pt.opensoft.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public interface IHttpConnection {
    public int getThreshold();
    public void setThreshold(int threshold);
    public URL getUrl();

    public void setHttp11(boolean useHttp11);
    
    public void setMethod(int method);

    public void setTimeout(int timeout);
    
    public void setResponseTimeout(int responseTimeout);

    public void setProxy(String proxy, int port);

    public void addCookie(Cookie cookie);

    public void addCookies(List cookies);

    public void setProxyNTAuthentication(String domain, String userName, String password)  throws UnknownHostException;

    public void addParameter(String name, String value);

    public void addParameters(Map parameters);

    /**
     * Runs one exchange with the parameters added so far; a timeout is signalled by
     * ConnectionTimeoutException rather than returned as a response.
     */
    public HttpResponse send() throws pt.opensoft.http.ConnectionTimeoutException, InterruptedIOException, IOException;

}
