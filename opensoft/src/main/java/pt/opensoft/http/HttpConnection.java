/*
 * Sends one GET or POST request through Apache Commons HttpClient and turns the reply into an
 * HttpResponse. Each send call copies the cookies, parameters and NT credentials gathered by the
 * add and set methods into a new HttpClient. The request in flight is kept in _methodObj so that
 * the response readers and disconnect can reach it. A redirect reply is followed by updating the
 * URL, method, cookies and parameters and calling send again. In streaming mode the connection
 * stays open after send returns, and the caller must call disconnect once the body stream has been
 * read.
 */
package pt.opensoft.http;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

import pt.opensoft.util.NameValue;

/**
 * 
 * Implements a connection to an HTTP server.
 * 
 */
public class HttpConnection extends AbstractHttpConnection {

    /**
     * Holds HttpClient cookie objects, not the package's Cookie wrappers; addCookie unwraps each
     * one, and send loads them into a fresh HttpState.
     */
    protected List _cookies;
    protected Credentials _proxyCredentials;
    protected Credentials _hostCredentials;
    /**
     * Host and port the host credentials are offered to, fixed from the URL current when host
     * authentication is set; a redirect to another host does not change it.
     */
    private AuthScope _hostAuthScope;
    
    /**
     * Only turns wire logging on; passing false leaves the properties as they are.
     * HttpConnectionLogger reads these properties in its constructor, so they affect loggers built
     * after the call.
     */
    public static void setLogWire(boolean logWire) {
        if (logWire) {
            System.setProperty("org.apache.commons.logging.Log", "pt.opensoft.http.HttpConnectionLogger");
            System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire","debug");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient","info");
        }
    }
    
    static {
        // Runs when the class loads, routing commons-logging to HttpConnectionLogger with
        // HttpClient messages limited to errors unless setLogWire raises them.
        System.setProperty("org.apache.commons.logging.Log", "pt.opensoft.http.HttpConnectionLogger");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient","error");
    }
    
    
    /**
     * Defines the maximum time, in ms, to wait for data from the server once connected.
     * Default: 0 (no limit)
     */
    protected int _responseTimeout = 0;
    
    
    /**
     * if true then send returns an HttpResponse with an InputStream, instead of a String body
     */
    protected boolean _isStreaming;
    
    
    /**
     * Request being executed or, in streaming mode, the one whose stream is still open; null once
     * disconnect has released it.
     */
    private HttpMethodBase _methodObj;

    public HttpConnection(URL url)
    {
    	this(url, false);
    }
    
    /**
     * With streaming true, send returns the body as an InputStream and leaves the connection open
     * for the caller.
     */
    public HttpConnection(URL url, boolean streaming)
	{
		super(url);		
		_cookies = new ArrayList();
		_isStreaming = streaming;
	}

	public void addCookie(Cookie cookie)
	{
		_cookies.add(cookie.getInternalCookie());
	}

	/**
	 * A null list is ignored; every element must be a Cookie or the cast throws
	 * ClassCastException.
	 */
	public void addCookies(List cookies)
	{
		if (cookies != null)
		{
			Iterator iterator = cookies.iterator();
			while (iterator.hasNext())
			{
				Cookie co = (Cookie) iterator.next();
				addCookie(co);
			}
		}
	}

	public void addParameter(String name, String value)
	{
		_parameters.add(new NameValuePair(name, value));
	}
	
	/**
	 * Keys and values must be Strings; each entry becomes one parameter in the map's iteration
	 * order, appended after any already added.
	 */
	public void addParameters(Map parameters) {
	    Iterator iterator = parameters.keySet().iterator();
	    while (iterator.hasNext())
	    {
	        String key = (String) iterator.next();
	        _parameters.add(new NameValuePair(key, (String) parameters.get(key)));
	    }
	}	
	
	public void setProxyNTAuthentication(String domain, String userName, String password) throws UnknownHostException {
		// The local host name is passed as the NT workstation name.
		_proxyCredentials = new NTCredentials(userName, password, getLocalHostName(), domain);
	}	
	
	public void setHostNTAuthentication(String domain, String userName, String password) throws UnknownHostException {
		_hostCredentials = new NTCredentials(userName, password, getLocalHostName(), domain);
		_hostAuthScope = authScopeFor(_url);
	}	

	private static AuthScope authScopeFor(URL url) {
		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		return new AuthScope(url.getHost(), port, AuthScope.ANY_REALM);
	}
	
	public void setResponseTimeout(int timeout) {
		_responseTimeout = timeout;
	}
	
	public HttpResponse send() throws IOException
	{
		HttpClient client = new HttpClient();
		
		// _timeout bounds the wait for a connection from the connection manager, and
		// _responseTimeout bounds the socket read, where 0 means no limit.
		client.getParams().setConnectionManagerTimeout(_timeout);
		client.getParams().setSoTimeout(_responseTimeout);
		
		if (_proxyName != null)
		{
			client.getHostConfiguration().setProxy(_proxyName, _proxyPort);
		}

		// A new state is built on every call, so cookies the server sets during this send are not
		// kept in _cookies, except those parsed by processRedirect.
		HttpState state = new HttpState();
		Iterator iterator = _cookies.iterator();
		while (iterator.hasNext())
		{
			org.apache.commons.httpclient.Cookie cookie = (org.apache.commons.httpclient.Cookie) iterator.next();
			state.addCookie(cookie);
		}
		client.setState(state);
		
		if (_proxyCredentials != null) {
			// Preemptive mode sends the credentials with the first request instead of waiting for
			// a challenge; proxy credentials apply to any host, port and realm.
			client.getParams().setAuthenticationPreemptive(true);
			client.getState().setProxyCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT,
							AuthScope.ANY_REALM), _proxyCredentials);
		}
		
		if (_hostCredentials != null) {
			client.getParams().setAuthenticationPreemptive(true);
			// Covers credentials set without setHostNTAuthentication, such as by a subclass
			// through the protected field.
			if (_hostAuthScope == null) {
				_hostAuthScope = authScopeFor(_url);
			}
			client.getState().setCredentials(_hostAuthScope, _hostCredentials);
		}		

		// Parameters are copied in insertion order; they go into the POST body, or replace the
		// URL's query string for GET.
		NameValuePair[] pairs = new NameValuePair[_parameters.size()];
		int i = 0;
		Iterator iterator2 = _parameters.iterator();
		while (iterator2.hasNext())
		{
			NameValuePair pair = (NameValuePair) iterator2.next();
			pairs[i] = pair;
			i++;
		}

		_methodObj = null;
		// Only METHOD_POST and METHOD_GET are handled here.
		switch (_method)
		{
		case METHOD_POST:
			_methodObj = new PostMethod(_url.toString());
			((PostMethod) _methodObj).addParameters(pairs);
			break;

		case METHOD_GET:
			_methodObj = new GetMethod(_url.toString());
			_methodObj.setQueryString(pairs);
			break;

		}

		// Every request built here is sent as HTTP/1.1.
		_methodObj.getParams().setVersion(HttpVersion.HTTP_1_1);
		
		try
		{
			int statusCode = client.executeMethod(_methodObj);
			// After execution the state holds the cookies sent plus any the server set, so the
			// response carries the full cookie set.
			org.apache.commons.httpclient.Cookie[] cookies = state.getCookies();
			List cookieList = new ArrayList(cookies.length);
			for (int j = 0; j < cookies.length; j++)
			{
				org.apache.commons.httpclient.Cookie cookie1 = cookies[j];
				cookieList.add(new Cookie(cookie1));
			}
			// processResult runs inside the try, so a non-streaming body is read into a String
			// before the finally block releases the connection.
			return processResult(statusCode, cookieList);
		} catch (ConnectTimeoutException ex)
		{
			throw new ConnectionTimeoutException();
		} catch (HttpException httpex)
		{
			// Only the message of an HttpException is kept; other IOExceptions pass through
			// unchanged.
			throw new IOException(httpex.getMessage());
		} 
		finally {
			// In streaming mode the connection must stay open for the returned stream, so
			// releasing it is left to the caller's disconnect call.
			if (!_isStreaming)
				disconnect();
		}
	}
	
	/**
	 * Calling it again does nothing, because _methodObj is cleared after the release.
	 */
	public void disconnect() {
		if (_methodObj != null) {
			_methodObj.releaseConnection();
			_methodObj = null;
		}
	}

	private HttpResponse processResult(int statusCode, List cookieList)
			throws IOException {
		if (isRedirect(statusCode)) {
			return processRedirect(statusCode, _methodObj);
		} else {
			return processResponse(statusCode, cookieList);
		}
	}

	/**
	 * Header names keep the server's case; if a name repeats, the last value wins.
	 */
	private Map getHeaders(HttpMethodBase methodObj) {
		Header[] headers = methodObj.getResponseHeaders();

		Map headersMap = new HashMap();
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			headersMap.put(header.getName(), header.getValue());
		}

		return headersMap;
	}

	private HttpResponse processResponse(int code, List cookieList)
			throws IOException {
		if (_isStreaming) {
			return new HttpResponse(code, _methodObj.getResponseBodyAsStream(),
					cookieList, getHeaders(_methodObj));
		} else {
			return new HttpResponse(code, _methodObj.getResponseBodyAsString(),
					cookieList, getHeaders(_methodObj));
		}
	}

	/**
	 * Follows a redirect by rewriting this connection's state and calling send again, so the
	 * returned response is that of the final target. Without a Location header, a synthetic 500
	 * response with no cookies or headers is returned.
	 */
	protected HttpResponse processRedirect(int statusCode,
			HttpMethodBase httpMethod) throws IOException {
		Header locationHeader = httpMethod.getResponseHeader("location");
		if (locationHeader != null) {
			// The old connection is released before send replaces _methodObj.
			disconnect();
			// 302 and 303 switch to GET, so a POST answered with 303 is repeated as a GET; 301 and
			// 307 keep the current method.
			if (statusCode != 301 && statusCode != 307)
				setMethod(METHOD_GET);
			if (httpMethod.getResponseHeader("Set-Cookie") != null) {
				Header newCookie = httpMethod.getResponseHeader("Set-Cookie");
				HeaderElement[] cookies = newCookie.getElements();
				// Each cookie is turned into a domain, name, value, path, expiry and secure flag;
				// parameter names are matched ignoring case, and unknown ones such as Max-Age are
				// skipped.
				for (int i = 0; i < cookies.length; i++) {
					HeaderElement cookie = cookies[i];
					// an unquoted Expires date holds a comma, which splits off a bare element
					if (cookie.getValue() == null) continue;
					String name = cookie.getName();
					String value = cookie.getValue();
					String domain = null;
					String path = null;
					Date expires = null;
					boolean secure = false;

					NameValuePair[] parameters = cookie.getParameters();
					for (int nvpi = 0; parameters != null
							&& nvpi < parameters.length; nvpi++) {
						NameValuePair nameValuePair = parameters[nvpi];
						if (nameValuePair.getName().equalsIgnoreCase("domain")) {
							domain = nameValuePair.getValue();
						} else if (nameValuePair.getName().equalsIgnoreCase("expires")) {
							try {
								// Expects the Netscape style with dashes between day, month and
								// year and English names; a value in another form is reported on
								// standard error, and expires stays null.
								expires = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US)
										.parse(nameValuePair.getValue());
							} catch (ParseException pe) {
								System.err
										.println("Could not parse expires Set-Cookie parameter: "
												+ nameValuePair.getValue());
							}
						} else if (nameValuePair.getName().equalsIgnoreCase("secure")) {
							secure = true;
						} else if (nameValuePair.getName().equalsIgnoreCase("path")) {
							path = nameValuePair.getValue();
						}
					}
					// without Domain and Path the cookie belongs to this host, from the root
					if (domain == null) domain = _url.getHost();
					if (path == null) path = "/";
					addCookie(new Cookie(
							new org.apache.commons.httpclient.Cookie(domain,
									name, value, path, expires, secure)));
				}
			}

			// A relative Location value is resolved against the current URL; a malformed one makes
			// new URL throw MalformedURLException, which is an IOException.
			_url = new URL(_url, locationHeader.getValue());
			// The target's query replaces all earlier parameters, since send rebuilds the GET
			// query string from _parameters; if the target has no query, the earlier parameters
			// are sent again.
			if (_url.getQuery() != null) {
				NameValue queryString = new NameValue(_url.getQuery(), "&", "=");
				_parameters.clear();
				for (int i = 0; i < queryString.elements().length; i++) {
					String parameterName = queryString.elements()[i];
					addParameter(parameterName, queryString
							.getString(parameterName));
				}
			}

			// Each redirect adds one nested send call.
			return send();
		} else {
			return new HttpResponse(500, "Internal Server Error", null, null);
		}
	}

	/**
	 * 304 and other 3xx codes count as normal responses and are returned as they are.
	 */
	public static boolean isRedirect(int statusCode) {
		switch (statusCode) {
		case 301: // Moved permanently
		case 302: // Moved temporarily
		case 303: // See other
		case 307: // Temporary redirect
			return true;
		default:
			return false;
		}
	}	

	/**
	 * Manual test: logs the wire traffic and prints the body fetched for the URL in the first
	 * argument, through the proxy given by the second and third.
	 */
	public static void main(String[] args) throws IOException {
		setLogWire(true);
		// optional arguments: url [proxyHost proxyPort]
		HttpConnection con = new HttpConnection(new URL(args.length > 0 ? args[0] : "http://www.wikipedia.com/wiki/URL_redirection"));
		con.setHttp11(true);
		// With fewer than three arguments, a fixed proxy host and port 8080 are used.
		con.setProxy(args.length > 2 ? args[1] : "proxy.example", args.length > 2 ? Integer.parseInt(args[2]) : 8080);
		con.setProxyNTAuthentication("DOMAIN", "USER", "PASSWORD");
		
		HttpResponse res = con.send();
		System.out.println("res.getBody() = [" + res.getBody() + "]");
	}

	/**
	 * Appends the parameters in query form, so a base text followed by parameters a=1 and b=2
	 * becomes base?a=1&b=2; values are not URL-encoded.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		
		boolean first = true;
		
		Iterator i = _parameters.iterator();
		while (i.hasNext()) {
			NameValuePair parameter = (NameValuePair) i.next();
			if (first) {
				buffer.append("?");
				first = false;
			} else {
				buffer.append("&");				
			}
			buffer.append(parameter.getName()).append("=").append(parameter.getValue());
		}
		
		return buffer.toString();
	}
	
}
