package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Timer;

/**
* Superclass for all transactions requiring resource utilization.
* A resource transaction executes a set of steps to fulfill a request.
* Basicly, it must check the protocol (ex: GET, POST).
* Validate parameters in the request.
* And if all is valid, it processes the request.
* The processing of the request must acquire a resource from the pool.
* 
*/
public abstract class ResourceTransaction extends Transaction
{
	/** constants that define transaction operation */
	protected static final long   DEFAULT_TIMEOUT = 60000;
	
	
	/** Timer used to control how long it takes to obtain a resource */
	private Timer                  resourceTimer   = new Timer();
	
    private String resourceName = null;
    /**
     * Passed as the wait limit to ResourceManager.get when a resource is acquired.
     */
    private long resourceTimeout = DEFAULT_TIMEOUT;
    
	/**
	 * Holds the resource for one execute call. validate, process and render read it from here, so
	 * an instance cannot serve two requests at once.
	 */
	protected Resource resource = null;


	/** Constructor */
	public ResourceTransaction(String name, String resourceName)
	{
		this(null, name, resourceName, DEFAULT_TIMEOUT);
	}

	/** Constructor */
	public ResourceTransaction(String app, String name, String resourceName)
	{
		this(app, name, resourceName, DEFAULT_TIMEOUT);
	}
	
	/** Constructor */
	public ResourceTransaction(String name, String resourceName, long timeout)
	{
		this(null, name, resourceName, timeout);
	}
	
	/** Constructor */
	public ResourceTransaction(String app, String name, String resourceName, long timeout)
	{
		super(app, name);
		
		setResourceName(resourceName);
		setResourceTimeout(timeout);
	}

	/** Method used by transaction to obtain a resource from resource manager */
	protected Resource getResource(String resourceName, long timeout) throws Exception
	{
	    Resource resource = null;
	    
	    resource = ResourceManager.get(resourceName, timeout);
	    
		logger.push(resource.getId());

		return resource;
	}

	/** Method used by transaction to release a resource back to the resource manager */
	protected void releaseResource(String resourceName, Resource resource) throws Exception
	{
		ResourceManager.release(resourceName, resource);
	}

	public String getResourceName()
	{
		return resourceName;
	}

	public long getResourceTimeout()
	{
		return resourceTimeout;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public void setResourceTimeout(long resourceTimeout)
	{
		this.resourceTimeout = resourceTimeout;
	}

	/**
	 * The two-argument process gets the resource acquired in execute.
	 */
	protected Response process(Request request) throws ResourceException, Exception
	{
	    return process(resource, request);
	}

	/** execute the transaction */
	public Response execute(Request request) throws Exception
	{
		// Both timers start before acquisition, so waiting for a resource counts toward the
		// transaction time.
		if (!processTimer.isStarted() || processTimer.isStopped())
		  processTimer.start();
		resourceTimer.start();

        try 
        {
            resource = getResource(resourceName, resourceTimeout);
    
			resourceTimer.stop();

			// Release runs only once acquisition has succeeded, and it runs even if the inner
			// execute throws.
			try
			{
				return super.execute(request);
			}
			finally
			{
				releaseResource(resourceName, resource);
			}
        }
        catch (ResourceException re)
		{
			/** Call the session manager */
			if (sessionManager != null) sessionManager.error(logger, application, getName(), request);

			// Also reached by ResourceException thrown from the inner execute or from release.
			// resourceTimer is left running on this path.
			if (!processTimer.isStopped()) processTimer.stop();
			
			String exMsg = re.getMessage();

			logger.warning(processTimer.ellapsed(), ((exMsg != null) ? exMsg.toUpperCase() : ""));

			// With an error handler, its response is returned instead of rethrowing.
			if (errorHandler != null)
			{
				return errorHandler.getErrorMsg(application, re);
			}
			else
			{			
				throw re;
			}			
		}		
	}

	protected abstract Response process(Resource resource, Request request) throws Exception;

	protected  InvalidRequest validate(Request request) throws Exception 
	{
		return validate(resource, request);
	}
	
	protected abstract InvalidRequest validate(Resource resource, Request request) throws Exception;

	protected  Response render(Request request, InvalidRequest invalidReq) throws Exception 
	{
		return render(resource, request, invalidReq);
	}

	protected abstract Response render(Resource resource, Request request, InvalidRequest invalidReq) throws Exception;
}
