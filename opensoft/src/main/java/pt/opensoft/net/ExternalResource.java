/*
 * Holds settings for an HTTP endpoint (encoding, base URL, debug flag, threshold, timeout,
 * connection class name and response timeout) and turns them into a configured
 * HttpConnectionWraper. The constructor sets defaults and config overrides them from a Record.
 * Each getHttpConnectionWraper call builds a new wrapper from the current values.
 */
package pt.opensoft.net;

import java.net.MalformedURLException;
import java.net.URL;

import pt.opensoft.field.Record;
import pt.opensoft.http.HttpConnectionWraper;
import pt.opensoft.http.IHttpConnection;

public class ExternalResource extends UrlResource {
	protected String encoding;
	protected String connectionType;
	protected int responseTimeout;
    /**
     * Constructor default, sets the encoding.
     */
    public ExternalResource() {
        super();
        setEncoding("ISO8859_1");
        setUrl(null);
        setDebug(false);
        setThreshold(3000L);
        setTimeout(5000L);
        setConnectionType("pt.opensoft.http.HttpConnection");
        setResponseTimeout(5000);
    }

    /**
     * Configures the resource.
     *
     * @param ob A Record with the following keys: encoding, url, debug,
     *   threshold, timeout, connectionType, responseTimeout.
     */
    public void config(Object ob) {
        Record nv=(Record) ob;

        setEncoding(nv.getString("encoding", "ISO8859_1"));
        setUrl(nv.getString("url", null));
        setDebug(nv.getBooleanValue("debug", false));
        setThreshold(nv.getLongValue("threshold", 3000L));
        setTimeout(nv.getLongValue("timeout", 5000L));
        setConnectionType(nv.getString("connectionType", "pt.opensoft.http.HttpConnection"));
		// With no responseTimeout key, the response timeout takes the timeout set just above, so
		// setTimeout must run first; for example, timeout 8000 with no key gives 8000. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		setResponseTimeout(((nv.getString("responseTimeout", null)!=null)?Integer.valueOf(nv.getString("responseTimeout")).intValue():(int)timeout));
	}

	public String getEncoding() {
		return encoding;
	}

	protected void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public int getResponseTimeout() {
		return responseTimeout;
	}

	public void setResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	public IHttpConnection getHttpConnectionWraper(String pathToOperation) throws MalformedURLException {
		// A path such as "op" is resolved as "/op" against the resource URL; null uses the URL
		// itself.
		URL url = (pathToOperation != null) ? getUrl("/" + pathToOperation) : getUrl();
		HttpConnectionWraper httpConnectionWraper = new HttpConnectionWraper(url, connectionType, encoding);
		httpConnectionWraper.setDebug(debug);
		// threshold and timeout come from the parent class and are narrowed to int here.
		httpConnectionWraper.setThreshold((int)threshold);
		httpConnectionWraper.setTimeout((int)timeout);
		httpConnectionWraper.setResponseTimeout(responseTimeout);
		return httpConnectionWraper;
	}

	public IHttpConnection getHttpConnectionWraper() throws MalformedURLException {
		return getHttpConnectionWraper(null);
	}
}
