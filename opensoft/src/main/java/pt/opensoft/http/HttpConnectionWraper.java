/*
 * Puts one of two HTTP connection implementations behind IHttpConnection, chosen by class name at
 * construction, and forwards each setter to it. The flag isJavaHttpConnection decides which of the
 * two fields is used. Cookie and NT authentication calls work only with the commons
 * implementation, and the response timeout is ignored for the other one. send times the call,
 * sorts failures into timeouts and errors, and logs one line per request at a level chosen from
 * the outcome and the threshold.
 */
package pt.opensoft.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

/**
 * 
 * Wraper for an HTTP connection (commons based or plain java) that adds
 * exception handling, logging and timing.
 * 
 */
public class HttpConnectionWraper implements IHttpConnection {
    
    /**
     * The type strings are fully qualified class names compared with equals; the constructor does
     * not load them by reflection.
     */
    public final static String COMMONS_HTTP_CONNECTION = "pt.opensoft.http.HttpConnection";
    public final static String JAVA_HTTP_CONNECTION = "pt.opensoft.http.JavaHttpConnectionWithEncoding";
    public final static String DEFAULT_HTTP_CONNECTION = COMMONS_HTTP_CONNECTION;
    public final static String DEFAULT_ENCODING = "ISO8859_1";
    
	private HttpConnection httpConnection;
	private JavaHttpConnectionWithEncoding javaHttpConnection;
	private boolean isJavaHttpConnection;
    
	/**
	 * Milliseconds above which a completed or failed send is logged as too long; 0 turns the check
	 * off.
	 */
	private int threshold;
	private Logger logger;
	private URL url;
	private boolean debug;
    /**
     * Kept already bracketed, or empty, because send joins them straight into the log line.
     */
    private String user;
    private String application;
    
    /**
     * Any type other than the two constants throws IllegalStateException. An encoding the Java
     * connection rejects falls back to ISO8859_1.
     */
    public HttpConnectionWraper(URL url, String type, String encoding) {
        if (COMMONS_HTTP_CONNECTION.equals(type)) {
            this.httpConnection = new HttpConnection(url);
            this.isJavaHttpConnection = false;
        } else if (JAVA_HTTP_CONNECTION.equals(type)) {
        	try {
                this.javaHttpConnection = new JavaHttpConnectionWithEncoding(url, encoding);
        	} catch (UnsupportedEncodingException e) {
        	    try {
                    this.javaHttpConnection = new JavaHttpConnectionWithEncoding(url, DEFAULT_ENCODING);        	        
        	    } catch (UnsupportedEncodingException e1) {
        	        // ignored: the default encoding is expected to be available
        	    }
        	}
            this.isJavaHttpConnection = true;
        } else {
            throw new IllegalStateException("Unknown type '" + type + "'.");
        }
        
        this.threshold = 0;
        // Each send changes this logger's level and pushes and pops context names on it.
        this.logger = Logger.getDefault().getWrapper();
        this.url = url;
        this.debug = false;
        this.user = "";
        this.application = "";
    }
    
    public HttpConnectionWraper(URL url, String type) {
        this(url, type, DEFAULT_ENCODING);
    }
    
    public Logger getLogger() {
        return this.logger;
    }
    
    public int getThreshold() {
        return this.threshold;
    }
    
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
    
    public boolean isDebug() {
        return this.debug;
    }
    
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    public URL getUrl() {
        return this.url;
    }
    
    public void setApplication(String application) {
        // null yields an empty tag, while "billing" becomes "[billing]" in the log line.
        this.application = (application != null) ? "[" + application + "]" : "";
    }
    
    public void setUser(String user) {
        this.user = (user != null) ? "[" + user + "]" : "";
    }
    
    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#setHttp11(boolean)
     */
    public void setHttp11(boolean isHttp11) {
        if (isJavaHttpConnection) {
            this.javaHttpConnection.setHttp11(isHttp11);
        } else {
            this.httpConnection.setHttp11(isHttp11);
        }
    }
    
	/* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#setMethod(int)
     */
    public void setMethod(int method) {
        if (isJavaHttpConnection) {
            this.javaHttpConnection.setMethod(method);
        } else {
            this.httpConnection.setMethod(method);
        }
    }

    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#setTimeout(int)
     */
    public void setTimeout(int millis) {
        if (isJavaHttpConnection) {
            this.javaHttpConnection.setTimeout(millis);
        } else {
            this.httpConnection.setTimeout(millis);
        }
    }

	/* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#setProxy(java.lang.String, int)
     */
    public void setProxy(String proxyName, int proxyPort) {
        if (isJavaHttpConnection) {
            this.javaHttpConnection.setProxy(proxyName, proxyPort);
        } else {
            this.httpConnection.setProxy(proxyName, proxyPort);
        }
    }

    public void setResponseTimeout(int millis) {
    	// Does nothing for the Java connection, which has no separate response timeout.
    	if (!isJavaHttpConnection) {
        	this.httpConnection.setResponseTimeout(millis);    		
    	}
    }

    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#addCookie(pt.opensoft.http.Cookie)
     */
    public void addCookie(Cookie cookie) {
        // Cookies need the commons connection; the Java one throws instead of ignoring them.
        if (isJavaHttpConnection) {
            throw new IllegalStateException("This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method.");
        } else {
            this.httpConnection.addCookie(cookie);
        }
    }

    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#addCookies(java.util.List)
     */
    public void addCookies(List cookies) {
        if (isJavaHttpConnection) {
            throw new IllegalStateException("This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method.");
        } else {
            this.httpConnection.addCookies(cookies);
        }
    }
	
	public void setProxyNTAuthentication(String domain, String userName, String password) throws UnknownHostException {
        if (isJavaHttpConnection) {
            throw new IllegalStateException("This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method.");
        } else {
            this.httpConnection.setProxyNTAuthentication(domain, userName, password);
        }
	}

	public void setHostNTAuthentication(String domain, String userName, String password) throws UnknownHostException {
        if (isJavaHttpConnection) {
            throw new IllegalStateException("This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method.");
        } else {
            this.httpConnection.setHostNTAuthentication(domain, userName, password);
        }
	}	    

    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#addParameter(java.lang.String, java.lang.String)
     */
    public void addParameter(String name, String value) {
        if (isJavaHttpConnection) {
            this.javaHttpConnection.addParameter(name, value);
        } else {
            this.httpConnection.addParameter(name, value);
        }
    }

    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#addParameters(java.util.Map)
     */
    public void addParameters(Map parameters) {
        if (isJavaHttpConnection) {
            this.javaHttpConnection.addParameters(parameters);
        } else {
            this.httpConnection.addParameters(parameters);
        }
    }

    /* (non-Javadoc)
     * @see pt.opensoft.http.IHttpConnection#send()
     */
    public HttpResponse send() throws ConnectionTimeoutException, InterruptedIOException, IOException {
        // Pushed first and popped last; the extra "too long" and "timeout" names pushed in finally
        // are popped there too, leaving the logger's context as it was.
        this.logger.push("HttpConnection");
        
        HttpResponse response = null;        
        Exception ex = null;
        Timer timer = new Timer(); timer.start();
        boolean timeout = false;
        try {
            // The level is reset on every send, so a debug flag changed between sends takes effect
            // on the next one.
            if (isDebug()) {
                this.logger.setLevel(Level.DEBUG);
            } else {
                this.logger.setLevel(Level.INFO);
            }
            
            this.logger.debug("BEFORE SEND " + timer.ellapsed() + " ms");

            if (isJavaHttpConnection) {
                response = this.javaHttpConnection.send();
            } else {
                response = this.httpConnection.send();
            }

            this.logger.debug("AFTER  SEND " + timer.ellapsed() + " ms");
            
            this.logger.finer("RECEIVED    \n" + response);
        } catch (ConnectionTimeoutException e) { 
            // A connection timeout is recorded in ex while timeout stays false, so it is logged as
            // an error.
            ex = e; throw e;
        } catch (SocketTimeoutException e) {
            // A read timeout sets timeout, so the finally block logs a warning rather than an
            // error.
            timeout = true; ex = e;
            throw e;
        } catch (InterruptedIOException e) {
            ex = e; throw e;
        } catch (IOException e) {
            // An IOException whose message matches the text of a read timeout is treated like one
            // and rethrown as a new SocketTimeoutException; ex stays null, so it is logged as a
            // warning.
            if ("java.net.SocketTimeoutException: Read timed out".equals(e.getLocalizedMessage())) {
                timeout = true;
                throw new SocketTimeoutException();
            } else {
                ex = e; throw e;                
            }
        } finally {
            timer.stop();
            // With threshold 1000, a send taking 1500 ms counts as too long; with threshold 0
            // nothing does.
            boolean tooLong = this.threshold > 0 && timer.ellapsed() > this.threshold;
            
            if (tooLong) {
                this.logger.push("too long");
            }
            
            if (timeout) {
                this.logger.push("timeout");
            }
            
            // Non-timeout errors log their message; timeouts and slow calls log a warning with
            // user, application and URL; everything else logs the same text at debug level.
            if (ex != null && !timeout) {
                this.logger.error(timer.ellapsed(), ex.getMessage());
            } else if (tooLong || timeout) {
                this.logger.warning(timer.ellapsed(), this.user + " " + this.application + " [" + url + "]");
            } else {
                this.logger.debug(timer.ellapsed(), this.user + " " + this.application + " [" + this.url + "]");
            }
            
            this.logger.pop();
            
            if (tooLong) {
                this.logger.pop();
            }

            if (timeout) {
                this.logger.pop();
            }
        }
        // Reached only when send returned without an exception.
        return response;
    }

}
