package pt.opensoft.trx;

import java.net.URL;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

/**
 * Transaction that receives a URL resource, a HostProxyResource and a
 * JDBCResource It implements methods validate, render and process using a
 * standard URL resource, a HostProxyResource and a JDBCResource initialized by
 * derived classes as process(URL, HostProxy, DBConnect) and render(URL,
 * HostProxy, DBConnect)
 * 
 */

public abstract class UrlHostDBTransaction extends TripleResourceTransaction {

	/**
	 * Passed to UrlResource.getUrl for every call and appended to the resource's URL. It stays
	 * empty, the resource's URL itself, unless the nine-argument constructor sets it.
	 */
	protected String end = "";

	/**
	 * Constructor: receives transaction name, first resource name, second
	 * resource name and third resource name
	 */
	public UrlHostDBTransaction(String name, String r1Name, String r2Name, String r3Name) {
		super(name, r1Name, r2Name, r3Name);
	}

	/**
	 * Constructor: receives transaction name, first resource name, second
	 * resource name and third resource name
	 */
	public UrlHostDBTransaction(String app, String name, String r1Name, String r2Name, String r3Name) {
		super(app, name, r1Name, r2Name, r3Name);
	}

	/**
	 * Constructor: receives transaction name, first resource name, first
	 * resource timeout, second resource name, second resource timeout, third
	 * resource name, and third resource timeout
	 */
	public UrlHostDBTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout, String r3Name, long r3Timeout) {
		super(name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
	}

	/**
	 * Constructor: receives transaction name, first resource name, first
	 * resource timeout, second resource name, second resource timeout, third
	 * resource name, and third resource timeout
	 */
	public UrlHostDBTransaction(String app, String name, String r1Name, long r1Timeout, String end, String r2Name, long r2Timeout, String r3Name,
			long r3Timeout) {
		super(app, name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);

		this.end = end;
	}

	// --------- Abstract Methods ---------------

	/**
	 * validate(): the real implementation of the validate method
	 * 
	 * @param u
	 *            The URL.
	 * @param proxy
	 *            The HostProxy.
	 * @param dbc
	 *            The DB Connection.
	 * @param Request
	 *            the request object
	 * 
	 * @throws Exception
	 * @return InvalidRequest object
	 */
	protected abstract InvalidRequest validate(URL u, HostProxy proxy, DBConnect dbc, Request request) throws Exception;

	/**
	 * validate(): sets up the resources and calls the resource specific
	 * validate(URL, HostProxy, DBConnect, Request)
	 * 
	 * @param r1
	 *            first Resource
	 * @param r2
	 *            second Resource
	 * @param r3
	 *            third Resource
	 * @param Request
	 *            the request object
	 * @throws Exception
	 */
	protected InvalidRequest validate(Resource r1, Resource r2, Resource r3, Request request) throws Exception {
		// r1 must be a UrlResource, r2 a HostProxyResource and r3 a JDBCResource, otherwise the
		// casts throw ClassCastException. A null resource becomes a null argument for
		// validate(URL, HostProxy, DBConnect, Request).
		URL u = r1 != null ? (((UrlResource) r1).getUrl(end)) : null;
		HostProxy proxy = r2 != null ? (((HostProxyResource) r2).getHostProxy()) : null;
		// The proxy takes this transaction's logger before every call, so its output goes to this
		// transaction's log.
		if (proxy != null) {
			proxy.setLogger(logger);
		}
		DBConnect dbc = r3 != null ? (((JDBCResource) r3).getDBConnect()) : null;

		return validate(u, proxy, dbc, request);
	}

	/**
	 * process(): the real implementation of the process method
	 * 
	 * @param u
	 *            The URL.
	 * @param proxy
	 *            The HostProxy.
	 * @param dbc
	 *            The DB Connection
	 * @param Request
	 *            the request object
	 * 
	 * @throws Exception
	 * @return Response object
	 */
	protected abstract Response process(URL u, HostProxy proxy, DBConnect dbc, Request request) throws Exception;

	/**
	 * process(): sets up the resources and calls the resource specific
	 * process(URL, HostProxy, DBConnect, Request)
	 * 
	 * @param r1
	 *            first Resource
	 * @param r2
	 *            second Resource
	 * @param r3
	 *            third Resource
	 * @param Request
	 *            the request object
	 */
	protected Response process(Resource r1, Resource r2, Resource r3, Request request) throws Exception {
		// Same conversion as validate. The proxy's logger is reset here too, so process never
		// relies on the logger set by validate.
		URL u = r1 != null ? (((UrlResource) r1).getUrl(end)) : null;
		HostProxy proxy = r2 != null ? (((HostProxyResource) r2).getHostProxy()) : null;
		if (proxy != null) {
			proxy.setLogger(logger);
		}
		DBConnect dbc = r3 != null ? (((JDBCResource) r3).getDBConnect()) : null;

		return process(u, proxy, dbc, request);
	}

	/**
	 * render(): the real implementation of the render method
	 * 
	 * @param u
	 *            The URL.
	 * @param proxy
	 *            The HostProxy.
	 * @param dbc
	 *            The DB Connection
	 * @param Request
	 *            the request object
	 * @param invalid
	 *            the InvalidRequest object
	 * 
	 * @throws Exception
	 * @return Response object
	 */
	protected abstract Response render(URL u, HostProxy proxy, DBConnect dbc, Request request, InvalidRequest invalid) throws Exception;

	/**
	 * render(): sets up the resources and calls the resource specific
	 * render(URL, HostProxy, DBConnect, Request, InvalidRequest)
	 * 
	 * @param r1
	 *            first Resource
	 * @param r2
	 *            second Resource
	 * @param r3
	 *            third Resource
	 * @param Request
	 *            the request object
	 * @param invalid
	 *            the InvalidRequest object
	 * 
	 * @throws Exception
	 */
	protected Response render(Resource r1, Resource r2, Resource r3, Request request, InvalidRequest invalid) throws Exception {
		// Same conversion and logger setup as validate, so render may receive null for any
		// resource that was not supplied.
		URL u = r1 != null ? (((UrlResource) r1).getUrl(end)) : null;
		HostProxy proxy = r2 != null ? (((HostProxyResource) r2).getHostProxy()) : null;
		if (proxy != null) {
			proxy.setLogger(logger);
		}
		DBConnect dbc = r3 != null ? (((JDBCResource) r3).getDBConnect()) : null;

		return render(u, proxy, dbc, request, invalid);
	}
}
