package pt.opensoft.trx;

import java.net.URL;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

/**
 * Transaction that receives a URL resource and a JDBCResource It implements
 * methods validate, render and process using a standard URL resource and a
 * JDBCResource initialized by derived classes as process(URL, DBConnect) and
 * render(URL, DBConnect)
 * 
 */

public abstract class UrlDBTransaction extends DoubleResourceTransaction {

	/**
	 * Passed to UrlResource.getUrl for every call and appended to the resource's URL. It stays
	 * empty, the resource's URL itself, unless the seven-argument constructor sets it.
	 */
	protected String end = "";

	/**
	 * Constructor: receives transaction name, first resource name and second
	 * resource name
	 */
	public UrlDBTransaction(String name, String r1Name, String r2Name) {
		super(name, r1Name, r2Name);
	}

	/**
	 * Constructor: receives transaction name, first resource name and second
	 * resource name
	 */
	public UrlDBTransaction(String app, String name, String r1Name, String r2Name) {
		super(app, name, r1Name, r2Name);
	}

	/**
	 * Constructor: receives transaction name, first resource name, first
	 * resource timeout, second resource name and second resource timeout
	 */
	public UrlDBTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
		super(name, r1Name, r1Timeout, r2Name, r2Timeout);
	}

	/**
	 * Constructor: receives transaction name, first resource name, first
	 * resource timeout, second resource name and second resource timeout
	 */
	public UrlDBTransaction(String app, String name, String r1Name, long r1Timeout, String end, String r2Name, long r2Timeout) {
		super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
		this.end = end;
	}

	// --------- Abstract Methods ---------------

	/**
	 * validate(): the real implementation of the validate method
	 * 
	 * @param u
	 *            The URL.
	 * @param dbc
	 *            The DB Connection.
	 * @param Request
	 *            the request object
	 * 
	 * @throws Exception
	 * @return InvalidRequest object
	 */
	protected abstract InvalidRequest validate(URL u, DBConnect dbc, Request request) throws Exception;

	/**
	 * validate(): sets up the resources and calls the resource specific
	 * validate(URL, DBConnect, Request)
	 * 
	 * @param r1
	 *            first Resource
	 * @param r2
	 *            second Resource
	 * @param Request
	 *            the request object
	 * 
	 * @throws Exception
	 */
	protected InvalidRequest validate(Resource r1, Resource r2, Request request) throws Exception {
		// r1 must be a UrlResource and r2 a JDBCResource, otherwise the casts throw
		// ClassCastException. A null resource becomes a null argument, so validate(URL, DBConnect,
		// Request) must accept a null URL or connection.
		URL u = r1 != null ? (((UrlResource) r1).getUrl(end)) : null;
		DBConnect dbc = r2 != null ? (((JDBCResource) r2).getDBConnect()) : null;

		return validate(u, dbc, request);
	}

	/**
	 * process(): the real implementation of the process method
	 * 
	 * @param u
	 *            The URL.
	 * @param dbc
	 *            The DB Connection.
	 * @param Request
	 *            the request object
	 * 
	 * @throws Exception
	 * @return Response object
	 */
	protected abstract Response process(URL u, DBConnect dbc, Request request) throws Exception;

	/**
	 * process(): sets up the resources and calls the resource specific
	 * process(URL, DBConnect, Request)
	 * 
	 * @param r1
	 *            first Resource
	 * @param r2
	 *            second Resource
	 * @param Request
	 *            the request object
	 * 
	 * @throws Exception
	 */
	protected Response process(Resource r1, Resource r2, Request request) throws Exception {
		// Same conversion as validate: r1 gives the URL for the end point and r2 gives the
		// connection. Either may be null when its resource is null.
		URL u = r1 != null ? (((UrlResource) r1).getUrl(end)) : null;
		DBConnect dbc = r2 != null ? (((JDBCResource) r2).getDBConnect()) : null;

		return process(u, dbc, request);
	}

	/**
	 * render(): the real implementation of the render method
	 * 
	 * @param u
	 *            The URL.
	 * @param dbc
	 *            The DB Connection.
	 * @param Request
	 *            the request object
	 * @param invalid
	 *            the InvalidRequest object
	 * 
	 * @throws Exception
	 * @return Response object
	 */
	protected abstract Response render(URL u, DBConnect dbc, Request request, InvalidRequest invalid) throws Exception;

	/**
	 * render(): sets up the resources and calls the resource specific
	 * render(URL, DBConnect, Request, InvalidRequest)
	 * 
	 * @param r1
	 *            first Resource
	 * @param r2
	 *            second Resource
	 * @param Request
	 *            the request object
	 * @param invalid
	 *            the InvalidRequest object
	 * 
	 * @throws Exception
	 */
	protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid) throws Exception {
		// Same conversion as validate, so render may receive a null URL or a null connection.
		// Mismatched resource types fail the casts.
		URL u = r1 != null ? (((UrlResource) r1).getUrl(end)) : null;
		DBConnect dbc = r2 != null ? (((JDBCResource) r2).getDBConnect()) : null;
		return render(u, dbc, request, invalid);
	}

}
