/*
 * Adapts the one-resource validate, process and render hooks to hooks that take an
 * IHttpConnection, obtained from an ExternalResource through getHttpConnectionWraper. Each adapter
 * passes a null connection when the resource is null, so subclasses must handle null in all three.
 * The four constructors only pass their arguments up.
 */
package pt.opensoft.trx;

import pt.opensoft.http.IHttpConnection;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.ExternalResource;
import pt.opensoft.resource.Resource;

public abstract class ExternalTransaction
	extends ResourceTransaction
{

	public ExternalTransaction(String name, String resourceName)
	{
		super(name, resourceName);
	}

	public ExternalTransaction(String app, String name, String resourceName)
	{
		super(app, name, resourceName);
	}

	public ExternalTransaction(String name, String resourceName, long timeout)
	{
		super(name, resourceName, timeout);
	}

	public ExternalTransaction(String app, String name, String resourceName, long timeout)
	{
		super(app, name, resourceName, timeout);
	}

	protected InvalidRequest validate(Resource resource, Request request)
		throws Exception
	{
		// A non-null resource that is not an ExternalResource makes the cast fail.
		IHttpConnection httpConnection = (resource != null)
																			 ? ((ExternalResource)resource)
																			 .getHttpConnectionWraper()
																			 : null;
		return validate(httpConnection, request);
	}

	abstract protected InvalidRequest validate(IHttpConnection httpConnection, Request request)
		throws Exception;

	protected Response process(Resource resource, Request request)
		throws Exception
	{
		// Unlike DBTransaction, process here also tolerates a null resource and hands on a null
		// connection.
		IHttpConnection httpConnection = (resource != null)
																			 ? ((ExternalResource)resource)
																			 .getHttpConnectionWraper()
																			 : null;
		return process(httpConnection, request);
	}

	abstract protected Response process(IHttpConnection httpConnection, Request request)
		throws Exception;

	protected Response render(Resource resource, Request request, InvalidRequest invalid)
		throws Exception
	{
		IHttpConnection httpConnection = (resource != null)
																			 ? ((ExternalResource)resource)
																			 .getHttpConnectionWraper()
																			 : null;
		return render(httpConnection, request, invalid);
	}

	abstract protected Response render(IHttpConnection httpConnection, Request request, InvalidRequest invalid)
		throws Exception;
}
