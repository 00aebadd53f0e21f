package pt.opensoft.trx;

import java.net.URL;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.Resource;

/**
 * Transaction that receives a URL resource It implements methods validate,
 * render and process using a standard URL resource, delegating to the methods
 * implemented by derived classes as process(URL, Request) validate(URL, Request)
 * render(URL, Request, InvalidRequest)
 * 
 */

public abstract class URLTransaction extends ResourceTransaction {

	/**
	 * Passed to UrlResource.getUrl on every call and appended to the resource's URL. It stays empty,
	 * the resource's URL itself, unless the five-argument constructor sets it.
	 */
	protected String endPoint = "";

	/**
	 * Constructor: receives transaction name and resource name
	 */
	public URLTransaction(String name, String resourceName) {
		super(name, resourceName);
	}

	/**
	 * Constructor: receives application name, transaction name and resource name
	 */
	public URLTransaction(String app, String name, String resourceName) {
		super(app, name, resourceName);
	}

	/**
	 * Constructor: receives transaction name, resource name and resource timeout
	 */
	public URLTransaction(String name, String resourceName, long timeout) {
		super(name, resourceName, timeout);
	}

	/**
	 * Constructor: receives application name, transaction name, resource name and resource timeout
	 */
	public URLTransaction(String app, String name, String resourceName, long timeout) {
		super(app, name, resourceName, timeout);
	}

	/**
	 * Constructor: receives application name, transaction name, resource name, resource timeout and endPoint
	 */
	public URLTransaction(String app, String name, String resourceName, long timeout, String endPoint) {
		super(app, name, resourceName, timeout);
		this.endPoint = endPoint;
	}

	// --------- Abstract Methods ---------------

	/**
	 * process(URL, Request): the real implementation of the process method
	 * 
	 * @param url
	 *            The URL.
	 * @param request
	 *            The Request.
	 * 
	 * @throws Exception
	 * @return Response to be sent back to the user.
	 */
	protected abstract Response process(URL url, Request request) throws Exception;

	/**
	 * process(Resource, Request): sets up the resource and calls the resource specific
	 * process(URL, Request)
	 * 
	 * @param resource
	 * @param request
	 * 
	 */
	protected Response process(Resource resource, Request request) throws Exception {
		// The resource must be a UrlResource, otherwise the cast throws ClassCastException. A null
		// resource reaches process(URL, Request) as a null URL, so implementations must accept
		// that.
		URL url = resource != null ? (((UrlResource) resource).getUrl(endPoint)) : null;
		return process(url, request);
	}

	/**
	 * validate(URL, Request): the real implementation of the validate method
	 * 
	 * @param url
	 *            The URL.
	 * @param request
	 *            The Request.
	 * 
	 * @throws Exception
	 * @return an {@link pt.opensoft.msg.InvalidRequest} containing the errors found.
	 */
	protected abstract InvalidRequest validate(URL url, Request request) throws Exception;

	/**
	 * validate(Resource, Request): sets up the resource and calls the resource specific
	 * validate(URL, Request)
	 * 
	 * @param resource
	 * @param request
	 * 
	 */
	protected InvalidRequest validate(Resource resource, Request request) throws Exception {
		// Same conversion as process: the resource must be a UrlResource, and a null resource
		// becomes a null URL for validate(URL, Request).
		URL url = resource != null ? (((UrlResource) resource).getUrl(endPoint)) : null;
		return validate(url, request);
	}

	/**
	 * render(URL, Request, InvalidRequest): the real implementation of the render method
	 * 
	 * @param url
	 *            The URL.
	 * @param request
	 *            The Request.
	 * 
	 * @param invalidRequest
	 *            The errors found by the validation.
	 * @throws Exception
	 * @return Response to be sent back to the user.
	 */
	protected abstract Response render(URL url, Request request, InvalidRequest invalidRequest) throws Exception;

	/**
	 * Render(Resource, Request, InvalidRequest): sets up the resource and calls the resource specific
	 * render(URL, Request, InvalidRequest)
	 * 
	 * @param resource
	 * @param request
	 * @param invalidRequest
	 * 
	 */
	protected Response render(Resource resource, Request request, InvalidRequest invalidRequest) throws Exception {
		// Same conversion as process: a null resource gives render(URL, Request, InvalidRequest) a
		// null URL, and a resource of another type fails the cast.
		URL url = resource != null ? (((UrlResource) resource).getUrl(endPoint)) : null;
		return render(url, request, invalidRequest);
	}
}
